package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * {@link android.widget.LinearLayout} that will handle multiple {@link TitleMenuToggleButton}s, it is used to
 * act like a radio button.
 * <p />
 * When checking the menu, it will notify the registered {@link MenuSwitchLinearLayout.SelectionListener}
 * about the new {@link TitleMenuToggleButton} that is selected.
 *
 * @see TitleMenuToggleButton
 */
public class MenuSwitchLinearLayout extends LinearLayout implements View.OnClickListener {

	// ---------- private fields

	private static String logTag = MenuSwitchLinearLayout.class.getName();
	/**
	 * May be null; onClick() checks before notifying.
	 */
	private SelectionListener listener;

	// ---------- constructors

	public MenuSwitchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---------- public methods

	public SelectionListener getOnMenuSwitchSelectionChanged() {
		return listener;
	}

	// ---------- interface methods

	/**
	 * Handle the check state of the selected button. Other buttons will be cancelled, meaning
	 * that only the pressed button will be pressed.
	 *
	 * @param view the current button that is clicked.
	 */
	@Override
	public void onClick(View view) {
		// the current view 
		TitleMenuToggleButton pressed = (TitleMenuToggleButton) view;
		// The tapped choice stays selected, even when it already was.
		pressed.setChecked(true);
		// look for the view that was clicked
		for (int i = 0; i < getChildCount(); ++i) {
			// Every child must be a TitleMenuToggleButton, otherwise this cast throws.
			TitleMenuToggleButton button = (TitleMenuToggleButton) getChildAt(i);
			if (pressed == button) {
				if (listener != null) {
					listener.onSelected(this, i);
				}
			} else {
				// Other buttons take the opposite of the pressed state, so they are unchecked.
				button.setChecked(!pressed.isChecked());
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); ++i) {
			TitleMenuToggleButton button = (TitleMenuToggleButton) getChildAt(i);
			// Replaces any click listener a child button already had.
			button.setOnClickListener(this);
		}
	}

	public void setOnMenuSwitchSelectionChanged(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the current selected index of the {@link MenuSwitchLinearLayout}.
	 *
	 * @param selectedIndex the new selected index to set.
	 */
	public void setSelectedIndex(int selectedIndex) {
		// Out-of-range indexes are ignored without notifying the listener.
		if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
			TitleMenuToggleButton button = (TitleMenuToggleButton) getChildAt(selectedIndex);
			button.setChecked(true);
			// Checked first so onClick() unchecks the siblings; the listener is notified here too.
			onClick(button);
		}
	}

	// ---------- inner classes

	/**
	 * Callback notified by a {@link com.pelrotia.app.francais4e.widget.MenuSwitchLinearLayout} when one of its
	 * buttons is selected.
	 *
	 * @see MenuSwitchLinearLayout
	 */
	public interface SelectionListener {
		/**
		 * Will be invoked when one of the {@link TitleMenuToggleButton} is selected. You can use the
		 * buttonId to determine which button is currently selected from the
		 * {@link com.pelrotia.app.francais4e.widget.MenuSwitchLinearLayout}.
		 *
		 * @param parent   the parent {@link MenuSwitchLinearLayout}.
		 * @param buttonId the selected button index.
		 */
		void onSelected(MenuSwitchLinearLayout parent, int buttonId);
	}
}

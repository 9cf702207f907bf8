/*
 * Toggle button for a two-part menu. A style attribute chooses left or right background images.
 * Each checked change switches text colour, shadow and background between a green selected look
 * and a white unselected one.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.FontManager;

public class TitleMenuToggleButton extends ToggleButton {

	private static int STYLE_LEFT = 0, STYLE_RIGHT = 1;
	private static String CLASS_NAME = TitleMenuToggleButton.class.getName();


	private final int checkedBackground;
	private final int uncheckedBackground;
	private final int style;

	public TitleMenuToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleMenuToggleButton);
        // An absent attribute means left. Any value other than 0 selects the right-hand drawables.
        style = a.getInt(0, STYLE_LEFT);
        a.recycle();
		checkedBackground = style == STYLE_LEFT ? R.drawable.button_menu_green_left : R.drawable.button_menu_green_right;
		uncheckedBackground = style == STYLE_LEFT ? R.drawable.button_menu_white_left : R.drawable.button_menu_white_right;
		// Uses the on text for both states, so the label does not change when toggled.
		setTextOff(getTextOn());
		// Called explicitly because the super constructor's setChecked ran before the background
		// fields were set; the declared state stays.
		setChecked(isChecked());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied on every attach, replacing any typeface set earlier.
        setTypeface(FontManager.getDefaultTypeface());
    }

    @Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (checked) {
			setTextColor(getContext().getResources().getColor(R.color.white));
			setShadowLayer(1.0f, 1.7f, 2.7f, getContext().getResources().getColor(R.color.black));
			setBackgroundResource(checkedBackground);
		} else {
			setTextColor(getContext().getResources().getColor(R.color.switch_off));
			// A zero radius removes the shadow in the unchecked state.
			setShadowLayer(0.0f, 0.0f, 0.0f, getContext().getResources().getColor(R.color.black));
			setBackgroundResource(uncheckedBackground);
		}
	}
}

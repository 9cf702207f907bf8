/*
 * Ready popup whose let's-go button finishes with RESULT_OK. Back finishes with RESULT_CANCELED.
 * Any other click handled here finishes without setting a result.
 */
package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class ReadyPopupActivity extends BaseActivity implements View.OnClickListener {

	private ButtonColorFilter letsGoButton;

	@Override
	protected void bindCloseButton() {
		super.bindCloseButton();
		letsGoButton = (ButtonColorFilter) findViewById(R.id.imageViewLetsGo);
		letsGoButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back sets the cancel result explicitly before closing.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(R.string.ready_popup_activity));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_ready);

		// Binding must follow setContentView so the let's-go button exists.
		this.bindCloseButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only extra-large screens apply the default typeface to the ready text, and they do it
		// again on every resume.
		if (ScreenUtils.isXLargeScreen()) {
			TextView readyText = (TextView) findViewById(R.id.readyText);
			readyText.setTypeface(FontManager.getDefaultTypeface());
		}
	}

	@Override
	public void onSingleClick(View view) {
		super.onSingleClick(view);
		if (view.getId() == R.id.imageViewLetsGo) {
			setResult(Activity.RESULT_OK);
		}
		// finish runs for every handled click, so only the let's-go button reports OK.
		finish();
	}
}

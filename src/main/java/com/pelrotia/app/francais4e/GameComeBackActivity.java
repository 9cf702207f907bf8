/*
 * Shows a come-back page with a close button, whose text is the sorry_max_scrape string formatted
 * with the fixed number 10 as its argument.
 */
package com.pelrotia.app.francais4e;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.widget.BaseActivity;

public class GameComeBackActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageTitle(getString(R.string.come_back_activity));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_come_back);

		bindCloseButton();

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(getString(R.string.sorry_max_scrape,
				10));
	}
}

/*
 * Dialog button listener that closes the given ActivateLicenseActivity whichever button was
 * pressed, ignoring the dialog and the button index.
 */
package com.pelrotia.app.francais4e;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

	final ActivateLicenseActivity activity;

	FinishClickListener(ActivateLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}

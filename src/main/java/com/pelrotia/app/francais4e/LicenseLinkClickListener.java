/*
 * Click listener on ActivateLicenseActivity that opens a page in WebViewActvity, choosing the
 * school URL resource when the SCHOOL_MODE flag is set and the license link otherwise.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppSettings.BoolFlag;

class LicenseLinkClickListener implements View.OnClickListener {

	final ActivateLicenseActivity activity;

	LicenseLinkClickListener(ActivateLicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean schoolMode = AppSettings.readBoolean(activity.getBaseContext(), BoolFlag.SCHOOL_MODE);
		// When no network is available, open shows a connection error dialog instead of starting
		// the web screen.
		WebViewActvity.open(activity, activity.getString(schoolMode ? R.string.school_app_url : R.string.license_link));
	}
}

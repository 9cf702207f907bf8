/*
 * Click handler that forwards each click to DebugMenu.outdateLicense, which stores null as the
 * secure license expiration.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class OutdateLicenseClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	OutdateLicenseClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.outdateLicense();
	}
}

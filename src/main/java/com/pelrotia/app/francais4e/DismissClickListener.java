/*
 * Dialog button handler that dismisses whichever dialog delivered the click, whatever button was
 * pressed.
 */
package com.pelrotia.app.francais4e;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final DebugMenu menu;
	
	DismissClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
	}
}

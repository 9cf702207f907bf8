/*
 * Click handler that forwards each click to DebugMenu.toggleLocks, which flips every Category's
 * locked flag.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class ToggleLocksClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	ToggleLocksClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.toggleLocks();
	}
}

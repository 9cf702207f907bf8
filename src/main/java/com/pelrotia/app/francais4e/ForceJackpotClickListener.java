package com.pelrotia.app.francais4e;

import android.view.View;

/**
 * Forwards a click to DebugMenu.forceJackpot, which sets the pending jackpot flag.
 */
class ForceJackpotClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	ForceJackpotClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.forceJackpot();
	}
}

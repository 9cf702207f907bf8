/*
 * Click handler that forwards each click to DebugMenu.resetUsedCoins, which clears the current
 * player's mistakes and broadcasts COINS_UPDATED.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class ResetUsedCoinsClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	ResetUsedCoinsClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.resetUsedCoins();
	}
}

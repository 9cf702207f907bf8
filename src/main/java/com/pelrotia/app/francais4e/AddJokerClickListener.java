/*
 * Click handler that forwards each click to DebugMenu.addJokerPowerup, which applies one JOKER
 * power-up.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class AddJokerClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	AddJokerClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.addJokerPowerup();
	}
}

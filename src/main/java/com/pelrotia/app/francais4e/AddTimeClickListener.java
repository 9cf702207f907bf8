/*
 * Click handler that forwards each click to DebugMenu.addTimePowerup, which applies one TIME
 * power-up.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class AddTimeClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	AddTimeClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.addTimePowerup();
	}
}

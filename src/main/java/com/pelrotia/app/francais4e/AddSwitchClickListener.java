/*
 * Click handler that forwards each click to DebugMenu.addSwitchPowerup, which applies one SWITCH
 * power-up.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class AddSwitchClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	AddSwitchClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.addSwitchPowerup();
	}
}

/*
 * Click handler that forwards each click to DebugMenu.addLevel, which raises the current progress
 * level by one.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class AddLevelClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	AddLevelClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.addLevel();
	}
}

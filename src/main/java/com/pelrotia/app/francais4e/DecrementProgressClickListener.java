/*
 * Click handler that forwards each click to DebugMenu.decrementProgress, which lowers every stored
 * Content version by one.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class DecrementProgressClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	DecrementProgressClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.decrementProgress();
	}
}

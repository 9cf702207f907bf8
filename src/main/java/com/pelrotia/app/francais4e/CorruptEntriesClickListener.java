/*
 * Click handler that forwards each click to DebugMenu.corruptEntries, which prefixes every
 * Category name with "42".
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class CorruptEntriesClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	CorruptEntriesClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.corruptEntries();
	}
}

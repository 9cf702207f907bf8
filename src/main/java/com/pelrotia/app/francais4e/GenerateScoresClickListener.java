package com.pelrotia.app.francais4e;

import android.view.View;

/**
 * Forwards a click to DebugMenu.generateScores, replacing this player's results with random ones.
 */
class GenerateScoresClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	GenerateScoresClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.generateScores();
	}
}

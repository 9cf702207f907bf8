/*
 * Click handler that forwards each click to DebugMenu.resetRating, which sets the rating-consumed
 * preference to "undefined".
 */
package com.pelrotia.app.francais4e;

import android.view.View;

class ResetRatingClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	ResetRatingClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		menu.resetRating();
	}
}

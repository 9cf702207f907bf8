/*
 * Click handler for a DebugMenu button: each click calls CoinUtils.addCoin with the context held
 * by the menu.
 */
package com.pelrotia.app.francais4e;

import android.view.View;

import com.pelrotia.app.francais4e.util.powerups.CoinUtils;

class AddCoinsClickListener implements View.OnClickListener {

	final DebugMenu menu;
	
	AddCoinsClickListener(DebugMenu menu) {
		super();
		this.menu = menu;
	}

	public void onClick(View v) {
		CoinUtils.addCoin(menu.context);
	}
}

/*
 * Click listener for the menu's debug button: each click builds a new debug menu on the activity
 * of the given MenuFragment.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

import com.pelrotia.app.francais4e.DebugMenu;

class DebugButtonListener implements View.OnClickListener {
	
	final MenuFragment fragment;
	
	DebugButtonListener(final MenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View view) {
		new DebugMenu(fragment.getActivity());
	}

}

/*
 * Broadcast receiver that, on each event it is registered for, recomputes the remove-ads button as
 * if outside an exercise and closes the right menu drawer.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MenuCloseReceiver extends BroadcastReceiver {
	
	final MenuFragment fragment;
	
	MenuCloseReceiver(final MenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		fragment.updateRemoveAdsButton(false);
        fragment.getNavigationActivity().getRightMenuDrawer().closeMenu();
	}

}

/*
 * Broadcast receiver bound to a NavigationActivity that reacts to any received intent. It offers a
 * restart dialog only when a fragment is showing and that fragment is not a splash fragment.
 * Accepting goes through RestartClickListener, which relaunches the app using this receiver's
 * activity.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.francais4e.exercise.BaseSplashFragment;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.BaseFragment;

class NavigationReceiver extends BroadcastReceiver {
	final NavigationActivity activity;

	NavigationReceiver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseFragment fragment = activity.getCurrentFragment();
		if (fragment != null && !(fragment instanceof BaseSplashFragment)) {
			Dialogs.showLuckyYouDialog(activity, new RestartClickListener(this));
		}
	}
}

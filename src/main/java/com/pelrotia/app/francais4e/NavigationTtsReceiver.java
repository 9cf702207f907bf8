/*
 * Broadcast receiver that calls claimReward on the NavigationActivity's dataObservable for every
 * intent it receives; the intent's contents are never read.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NavigationTtsReceiver extends BroadcastReceiver {

	final NavigationActivity activity;

	NavigationTtsReceiver(final NavigationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.dataObservable.claimReward();
	}
	
}

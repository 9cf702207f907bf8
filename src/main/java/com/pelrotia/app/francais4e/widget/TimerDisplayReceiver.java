/*
 * Copies the broadcast's boolean extra "displayed" into its TimerView's paused flag; a missing key
 * reads as false.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimerDisplayReceiver extends BroadcastReceiver {

	final TimerView owner;

	TimerDisplayReceiver(TimerView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.paused = intent.getExtras().getBoolean("displayed");
	}
}

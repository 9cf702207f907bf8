/*
 * Receiver that reads the player_id and position long extras from the broadcast and passes them to
 * PlayerListActivity.selectPlayer, position first.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerSelectReceiver extends BroadcastReceiver {

	final PlayerListActivity activity;

	PlayerSelectReceiver(PlayerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras; a key that is absent from the bundle reads as 0.
		long id = intent.getExtras().getLong("player_id");
		long position = intent.getExtras().getLong("position");
		activity.selectPlayer(position, id);
	}
}

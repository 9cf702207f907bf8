/*
 * Broadcast receiver that answers every received intent by showing an OK message dialog with the
 * on_going_campaign_delete string over the NavigationActivity it holds, without reading the
 * intent.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.francais4e.util.dialog.Dialogs;

class CampaignDeleteReceiver extends BroadcastReceiver {

	final NavigationActivity activity;
	
	CampaignDeleteReceiver(final NavigationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Dialogs.showMessageOkDialog(activity, R.string.on_going_campaign_delete);
	}

}

/*
 * Observer tied to a NavigationActivity. On every notification it first broadcasts COINS_UPDATED.
 * It then shows a license error built from the contest prize when the payload is null, or an info
 * dialog when the payload is a String. Any other payload type produces only the broadcast.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import java.util.Observable;
import java.util.Observer;

class CoinsObserver implements Observer {

	final NavigationActivity activity;

	CoinsObserver(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The broadcast comes before the payload checks, so it is sent whatever the notification
		// carries.
		BroadcastHelper.sendBroadcast2(activity, AppEvent.COINS_UPDATED);

		if (data == null) {
			Dialogs.showLicenseError(activity, ContestClient.getContestPrize(activity));
		} else if (data instanceof String) {
			String message = (String) data;
			Dialogs.showInfoDialog(activity, message, null);
		}
	}
}

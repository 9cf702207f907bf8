/*
 * Dialog listener that relaunches the application with the NavigationActivity held by the receiver
 * that showed the dialog, whatever button was pressed.
 */
package com.pelrotia.app.francais4e;

import android.content.DialogInterface;

class RestartClickListener implements DialogInterface.OnClickListener {

	final NavigationReceiver receiver;

	RestartClickListener(NavigationReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Application.relaunch(receiver.activity);
	}
}

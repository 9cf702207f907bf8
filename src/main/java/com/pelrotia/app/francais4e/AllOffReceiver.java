/*
 * Broadcast receiver that runs the JavaScript TextToSpeech.allOff() in the ModalActivity's web
 * view for every intent it is registered for; the intent's contents are never read.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AllOffReceiver extends BroadcastReceiver {

	// local reference for webview use
	final ModalActivity activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.webView.loadUrl("javascript:TextToSpeech.allOff();");
	}

	AllOffReceiver(final ModalActivity activity) {
		super();
		this.activity = activity;
	};
}

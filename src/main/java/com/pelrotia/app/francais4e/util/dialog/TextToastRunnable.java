/*
 * Carries a context, a message text and a duration so that ToastUtils.showToastText can post the
 * toast to the main thread.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;

final class TextToastRunnable implements Runnable {

	final Context context;
	final String message;
	final int duration;

	TextToastRunnable(Context context, String message, int duration) {
		this.context = context;
		this.message = message;
		this.duration = duration;
	}

	public void run() {
		ToastUtils.makeToast(context, message, duration);
	}

}

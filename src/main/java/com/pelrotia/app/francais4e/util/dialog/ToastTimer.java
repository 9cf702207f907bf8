/*
 * Keeps a toast visible by showing it again on every tick and cancelling it when the countdown
 * ends.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.os.CountDownTimer;
import android.widget.Toast;

final class ToastTimer extends CountDownTimer {

	final Toast toast;

	ToastTimer(long duration, long frequency, Toast toast) {
		super(duration, frequency);
		this.toast = toast;
	}


	public void onFinish() {
		toast.cancel();
	}

	public void onTick(long l) {
		toast.show();
	}

}

/*
 * Carries a context, a string resource id and a duration so that ToastUtils.showToast can post the
 * toast to the main thread.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;

final class ResourceToastRunnable implements Runnable {

	final Context context;
	final int resId;
	final int duration;

	ResourceToastRunnable(Context context, int resId, int duration) {
		this.context = context;
		this.resId = resId;
		this.duration = duration;
	}

	public void run() {
		ToastUtils.makeToastFromResource(context, resId, duration);
	}
}

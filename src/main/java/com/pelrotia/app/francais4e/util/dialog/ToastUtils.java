package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * Toasts must be created on the main thread, so calls made from other threads are posted
	 * there.
	 */
	public static void showToast(Context context, int stringID, int duration) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) // check if the current thread is The UI thread
			makeToastFromResource(context, stringID, duration); // if it is, show the toast
		else // if not,
			new Handler(Looper.getMainLooper()).post(new ResourceToastRunnable(context, stringID, duration)); // post the message to the main thread message queue
	}

	public static void showToastText(Context context, String message, int duration) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			makeToast(context, message, duration);
		else
			new Handler(Looper.getMainLooper()).post(new TextToastRunnable(context, message, duration));
	}

	static void makeToastFromResource(Context context, int stringID, int duration) {
		makeToast(context, context.getResources().getString(stringID), duration);
	}

	/**
	 * A null context is silently ignored. The toast is re-shown every second for duration ms, so
	 * duration is in milliseconds, not a Toast constant.
	 */
	static void makeToast(Context context, final String msg, int duration) {
		if (context == null)
			return;
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
		new ToastTimer(duration, 1000, toast).start();
	}

}

/*
 * Shows a progress dialog with a message while an AsyncTask runs, and dismisses it on completion
 * or cancellation. Subclasses do the background work; onPreRun runs before the dialog appears, and
 * onResult gets the background result after the dialog is dismissed.
 */
package com.pelrotia.app.francais4e.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ProgressTask extends AsyncTask<Object, Object, Object> {
	private ProgressDialog dialog;
	private String message;
    protected Context context;

	
	public ProgressTask(Context context, String msg) {
		this.dialog = new ProgressDialog(context);
		this.message = msg;
        this.context= context;
	}

	public ProgressTask(Context context, String msg, boolean cancellable) {
		this(context, msg);
		dialog.setCancelable(cancellable);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        onPreRun();
		this.dialog.setMessage(message);
		this.dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onPostExecute(Object arg0) {
		super.onPostExecute(arg0);
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		// Called after dismissal, so onResult can show its own UI without the progress dialog on
		// top.
		onResult(arg0);
	}

	@Override
	protected void onCancelled(Object arg0) {
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
	
	protected abstract void onResult(Object result);
	protected abstract void onPreRun();
}

/*
 * Click listener that runs an optional Runnable, then dismisses the dialog; with a null Runnable
 * the click only dismisses.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {
	final Runnable runnable;

	RunnableClickListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(runnable != null) {
			runnable.run();
		}
		dialog.dismiss();
	}
}

/*
 * Click listener that dismisses the dialog, then passes its stored context to
 * GooglePlusShare.openBetaGroup.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelrotia.app.francais4e.util.social.GooglePlusShare;

final class JoinClickListener implements DialogInterface.OnClickListener {
	final Context context;

	JoinClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GooglePlusShare.openBetaGroup(context);
	}
}

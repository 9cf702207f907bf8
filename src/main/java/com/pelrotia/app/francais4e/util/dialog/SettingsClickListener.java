/*
 * Click listener that closes the dialog and then starts the system settings screen from the stored
 * context.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	final Context context;

	SettingsClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// The only caller shown passes the dialog's Activity, so no new-task flag is set here.
		context.startActivity(intent);
	}
}

/*
 * A dialog button listener that closes its dialog and then sends the user to the installer of
 * text-to-speech voice data.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

/**
 * Opens the installation of a text-to-speech engine.
 */
final class TtsEngineClickListener implements DialogInterface.OnClickListener {
	final Context context;

	TtsEngineClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first so it is not left showing when the user returns.
		dialog.dismiss();

		Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		context.startActivity(intent);
	}
}

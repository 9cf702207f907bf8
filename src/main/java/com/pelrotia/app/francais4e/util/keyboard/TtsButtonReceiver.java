/*
 * Forwards the speech-setting-changed broadcast to its owner, which shows or removes the page's
 * text-to-speech button according to the current setting.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsButtonReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TtsButtonReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.updateTtsButton();
    }
}

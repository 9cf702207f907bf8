/*
 * When native speech finishes, turns off the page's text-to-speech state through the owner's
 * WebView.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TtsOffReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TtsOffReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check skips the call once destroy has set the owner's WebView to null.
        if (this.owner.webView != null)
            this.owner.webView.loadUrl("javascript:TextToSpeech.allOff();");
    }
}

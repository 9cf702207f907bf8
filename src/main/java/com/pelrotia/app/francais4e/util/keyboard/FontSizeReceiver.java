/*
 * Forwards the text-size-changed broadcast to its owner, which applies the stored font size to the
 * WebView and refreshes the speech button.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FontSizeReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    FontSizeReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.updateFontSize();
    }
}

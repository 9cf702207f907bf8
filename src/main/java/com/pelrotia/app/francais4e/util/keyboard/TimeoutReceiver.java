/*
 * Forwards the timer-ended broadcast to its owner, which runs the page's timeout function;
 * ExerciseWebViewClient registers and unregisters it.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeoutReceiver extends BroadcastReceiver {
    final ExerciseWebViewClient owner;

    TimeoutReceiver(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.onTimeout();
    }
}

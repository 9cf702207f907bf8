/*
 * Receiver that hides the result fragment's unlock button for any intent delivered to it, without
 * reading the intent.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver{
    final ResultFragment host;
    RefreshReceiver(final ResultFragment thisFragment) {
        this.host = thisFragment;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        this.host.hideUnlockButton();
    }
}

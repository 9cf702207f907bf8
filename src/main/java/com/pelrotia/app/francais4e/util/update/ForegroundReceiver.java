/*
 * Handles the app-entered-foreground event by calling checkPendingUpdate on the shared
 * UpdateManager2 taken from the receiving context, not on the stored manager field.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForegroundReceiver extends BroadcastReceiver {

    final UpdateManager2 manager;

    ForegroundReceiver(UpdateManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager2.getInstance(context).checkPendingUpdate();
    }

}

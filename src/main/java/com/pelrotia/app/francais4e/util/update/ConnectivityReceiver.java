/*
 * Receiver that UpdateManager2 registers for connectivity broadcasts; each broadcast starts a
 * background json fetch once thirty minutes have passed since the last successful one.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

    final UpdateManager2 manager;

    ConnectivityReceiver(UpdateManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fetch starts here only when one is due.
        if (manager.isFetchDue()) manager.fetchInBackground();
    }

}

/*
 * Dialog click listener that broadcasts PURCHASED_ITEM_RESTORED through its RestorePurchasesTask
 * host's activity on any button, without checking which one was pressed.
 */
package com.pelrotia.app.francais4e.database;

import android.content.DialogInterface;

import com.pelrotia.app.francais4e.util.BroadcastHelper;

class RestoreClickListener implements DialogInterface.OnClickListener {

    final RestorePurchasesTask host;

    RestoreClickListener(RestorePurchasesTask host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BroadcastHelper.sendBroadcast2(host.activity, BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED);
    }
}

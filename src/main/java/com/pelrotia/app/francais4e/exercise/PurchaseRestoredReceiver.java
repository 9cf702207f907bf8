/*
 * StoreController.init registers this receiver for the PURCHASED_ITEM_RESTORED event and release
 * unregisters it; onReceive ignores the intent and only finishes the store's activity.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the store when purchased items are restored
 * 
 * 
 */
class PurchaseRestoredReceiver extends BroadcastReceiver {

    final StoreController store;

    PurchaseRestoredReceiver(StoreController store) {
        super();
        this.store = store;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        store.activity.finish();
    }
}

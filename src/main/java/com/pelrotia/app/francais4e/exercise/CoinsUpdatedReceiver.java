/*
 * Receives the coins-updated broadcast that ThemeListFragment registers in onCreate, and redraws
 * that fragment's gift button and attempts badge.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CoinsUpdatedReceiver extends BroadcastReceiver {
    final ThemeListFragment owner;

    CoinsUpdatedReceiver(ThemeListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refreshGift();
    }
}

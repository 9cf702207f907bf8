/*
 * Receives the data-reset broadcast that ThemeListFragment registers, and rebuilds that fragment's
 * chapter list by calling refreshThemes on its owner.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataResetReceiver extends BroadcastReceiver {

    final ThemeListFragment owner;

    DataResetReceiver(ThemeListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refreshThemes();
    }

}

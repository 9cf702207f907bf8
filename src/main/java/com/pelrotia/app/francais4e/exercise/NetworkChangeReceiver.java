/*
 * Receiver that reloads the owning chapter list and then updates its ads layout for any intent it
 * gets, without reading the intent.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    final ChapterListFragment owner;

    NetworkChangeReceiver(final  ChapterListFragment thisFragment) {
        this.owner = thisFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.refreshChapterList();
        this.owner.updateAdsLayout();
    }
}

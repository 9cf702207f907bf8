package com.pelrotia.app.francais4e.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the layout-expanded broadcast, calls the controller's onPause, which stops the refresh cycle,
 * releases the banner view and unregisters the connectivity receiver.
 */
class BannerPauseReceiver extends BroadcastReceiver {
    final BannerAdController owner;

    BannerPauseReceiver(BannerAdController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onPause();
    }
}

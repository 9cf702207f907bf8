package com.pelrotia.app.francais4e.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the layout-collapsed broadcast, re-registers the controller's connectivity receiver. The
 * refresh cycle restarts only when that receiver sees the network available.
 */
class BannerResumeReceiver extends BroadcastReceiver {
    final BannerAdController owner;

    BannerResumeReceiver(BannerAdController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.registerConnectivityReceiver();
    }

}

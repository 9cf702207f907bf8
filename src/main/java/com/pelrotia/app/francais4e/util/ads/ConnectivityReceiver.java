package com.pelrotia.app.francais4e.util.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.francais4e.util.NetworkUtils;

/**
 * On each connectivity change, restarts the refresh cycle when the network is available. Otherwise
 * it cancels the cycle and slides the banner out. Availability is checked through the controller's
 * context, not the broadcast's.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final BannerAdController owner;

    ConnectivityReceiver(BannerAdController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (NetworkUtils.isNetworkAvailable(owner.context)) {
            owner.startRefresh();
        }
        else {
            owner.stopRefresh();
            owner.slideIn(); // hide banner
        }

    }
}

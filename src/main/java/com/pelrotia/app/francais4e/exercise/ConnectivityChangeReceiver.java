/*
 * Receiver for the campaign-update-available event: it cancels pending message 876416, marks the
 * ad not ready and reruns the background sync, so canProceed waits for the new campaign.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityChangeReceiver extends BroadcastReceiver {
        final BaseSplashFragment fragment;

        ConnectivityChangeReceiver(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.handler.removeMessages(876416);
            fragment.adReady = false;
            BaseSplashFragment.runBackgroundInit(fragment);
        }
    }

/*
 * Broadcast receiver that waits for the ad-campaign processing end event and then hands control
 * back to the splash fragment by starting its splash timer.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AdProcessingEndReceiver extends BroadcastReceiver {
        final BaseSplashFragment fragment;

        AdProcessingEndReceiver(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.startSplashTimer();
        }
    }

/*
 * Connectivity receiver that is registered when the campaign sync finds no ad ready, and it only
 * informs the user. With no network it shows the lost-connection toast with duration 10000, on a
 * slow connection the slow-connection toast with 6000, and otherwise nothing.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.ToastUtils;

class NetworkStatusReceiver extends BroadcastReceiver {
        final BaseSplashFragment fragment;

        NetworkStatusReceiver(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                ToastUtils.showToast(fragment.getActivity(), R.string.splashcreen_internet_lost, 10000);
            } else if (!NetworkUtils.isConnectionFast(fragment.getActivity())) {
                ToastUtils.showToast(fragment.getActivity(), R.string.splashcreen_internet_slow, 6000);
            }
        }
    }

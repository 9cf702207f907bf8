package com.pelrotia.app.francais4e.util.ads;

import android.content.Context;

import com.pelrotia.app.francais4e.widget.InterstitialAdManager;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the interstitial as soon as it loads and broadcasts when it opens and closes.
 */
final class InterstitialAdListener extends AdListener {
    final InterstitialAdManager interstitial;
    final Context context;

    InterstitialAdListener(InterstitialAdManager interstitial, Context context) {
        super();
        this.interstitial = interstitial;
        this.context = context;
    }

    @Override
    public void onAdClosed() {
        BannerAdController.broadcastInterstitialToggle(context, false);
    }

    @Override
    public void onAdLoaded() {
        interstitial.show();
        BannerAdController.broadcastInterstitialToggle(context, true);
    }
}

// Stand-in for Google Mobile Ads' AdListener: the callbacks an ad view or interstitial reports to.
package com.google.android.gms.ads;

/**
 * The SDK's listener also has onAdOpened and onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

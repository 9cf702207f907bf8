// Stand-in for the legacy Google Ads mediation listener of a custom banner.
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * The SDK's listener also reports failures, with onFailedToReceiveAd among them.
 */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onClick();
}

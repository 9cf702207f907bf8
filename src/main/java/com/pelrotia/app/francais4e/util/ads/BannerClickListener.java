package com.pelrotia.app.francais4e.util.ads;

import android.app.Activity;
import android.view.View;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Handles taps on a custom-event banner image: it reports the click to the mediation listener,
 * then opens the other-apps URL in WebViewActvity.
 */
class BannerClickListener implements View.OnClickListener {
    final CustomBanner banner;
    final CustomEventBannerListener listener;
    final Activity activity;

    BannerClickListener(CustomBanner banner, CustomEventBannerListener listener, Activity activity) {
        this.banner = banner;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from either step is swallowed. If the click report throws, the page is not
        // opened, and the tap does nothing further.
        try {
            listener.onClick();
            WebViewActvity.open(activity, activity.getString(R.string.otherapps_url));
        }
        catch (Throwable t) {
        }
    }
}

/*
 * The choice between a Google AdView and the in-app AdBannerView is made once, in the constructor:
 * if the fallback view reports an ad, every later call goes to it, otherwise to the AdView.
 * Callers build the holder, set listener, size and unit id, then call loadAd and forward the
 * lifecycle calls.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.view.View;

import com.pelrotia.app.francais4e.database.CampaignManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows either the network AdView or the AdBannerView, chosen once at construction, and routes
 * every call to the one in use.
 */
public class AdBannerHolder {

    private final AdView adView;
    private final AdBannerView fallbackAdView;

    private boolean useFallback = false;

    public AdBannerHolder(Context context) {
        this.adView = new AdView(context);
        this.fallbackAdView = new AdBannerView(context);
        // Both views are always built, and only hasAd() decides which one is used; the choice
        // never changes afterwards.
        this.useFallback = fallbackAdView.hasAd();

        // Campaign counters are checked for a new day only when the fallback view is the one in
        // use.
        if (this.useFallback) {
            CampaignManager.resetIfNewDay(context);
        }
    }

    public View getView() {
        return (!this.useFallback) ? this.adView : this.fallbackAdView;
    }

    public void setAdListener(AdListener listener) {
        if (!this.useFallback) {
            this.adView.setAdListener(listener);
        } else {
            this.fallbackAdView.setAdListener(listener);
        }
    }

    public void setAdSize(AdSize adSize) {
        if (this.useFallback) {
            this.fallbackAdView.setAdSize(adSize);
        } else {
            this.adView.setAdSize(adSize);
        }
    }

    /**
     * The fallback view takes no unit id, so in fallback mode the value is dropped.
     */
    public void setAdUnitId(String adUnitId) {
        if (!this.useFallback) {
            this.adView.setAdUnitId(adUnitId);
        }
    }

    /**
     * For the AdView this returns true as soon as the request is sent, before any ad has loaded;
     * in fallback mode the result is whatever showAd() reports.
     */
    public boolean loadAd(AdRequest adRequest) {
        boolean visible;
        if (!this.useFallback) {
            this.adView.loadAd(adRequest);
            visible = true;
        } else {
            visible = this.fallbackAdView.showAd();
        }
        return visible;
    }

    /**
     * Resume, pause and destroy reach only the AdView; the fallback view gets no lifecycle calls
     * from here.
     */
    public void resume() {
        if (!this.useFallback) this.adView.resume();
    }

    public void pause() {
        if (!this.useFallback) this.adView.pause();
    }

    public void destroy() {
        if (!this.useFallback) this.adView.destroy();
    }

}

/*
 * Hides whether interstitials come from Google's InterstitialAd or from the app's own
 * InterstitialAdActivity. The mode is fixed in the constructor from the active promotion found
 * through SessionDao. Callers then set the unit id and listener and call loadAd and show the same
 * way in both modes.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;

import com.pelrotia.app.francais4e.InterstitialAdActivity;
import com.pelrotia.app.francais4e.database.CampaignManager;
import com.pelrotia.app.francais4e.dao.ItemPicker;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Promotion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private final Context context;
    private final boolean customMode;

    private InterstitialAd interstitialAd;

    private AdListener adListener;
    private boolean hasCachedAd = false;

    public InterstitialAdManager(Context context) {
        this.context = context;
        final Promotion activePromo = new SessionDao(this.context).findActive();
        // Custom mode applies only when an active promotion exists and is not clickable; in that
        // mode interstitialAd stays null, and every method checks the mode before using it.
        this.customMode = activePromo != null && !activePromo.isClickable();

        if (!customMode) {
            this.interstitialAd = new InterstitialAd(this.context);
        } else {
            int cachedAds;
            // Daily campaign counters are reset before counting, and zero items for the promotion
            // leaves hasCachedAd false, so loadAd then does nothing.
            CampaignManager.resetIfNewDay(context);
            cachedAds = new ItemPicker(this.context).listForSession(activePromo).size();
            hasCachedAd = (cachedAds > 0);
        }
    }

    private boolean isCustomMode() {
        return this.customMode;
    }

    public void show() {
        if (!isCustomMode()) {
            this.interstitialAd.show();
        }
    }

    public void setAdListener(AdListener adListener) {
        if (!isCustomMode()) {
            this.interstitialAd.setAdListener(adListener);
        } else {
            // Kept so it can be handed to InterstitialAdActivity when loadAd opens it.
            this.adListener = adListener;
        }
    }

    /**
     * In custom mode loading and showing happen together here: the activity starts at once, and
     * show() does nothing.
     */
    public void loadAd(AdRequest adRequest) {
        if (!isCustomMode()) {
            this.interstitialAd.loadAd(adRequest);

        } else if (hasCachedAd) {
            InterstitialAdActivity.show(this.context, this.adListener);
        }
    }

    public void setAdUnitId(String adUnitId) {
        if (!isCustomMode()) {
            this.interstitialAd.setAdUnitId(adUnitId);
        }
    }
}

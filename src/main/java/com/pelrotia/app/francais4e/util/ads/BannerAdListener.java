package com.pelrotia.app.francais4e.util.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.google.android.gms.ads.AdListener;

/**
 * Reacts to banner load results for one controller. A failure restarts the refresh cycle. A
 * success slides the container into view, marks it visible, notifies the listener and schedules
 * the next refresh after the configured delay.
 */
class BannerAdListener extends AdListener {
    final BannerAdController owner;

    BannerAdListener(BannerAdController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Cancelling before posting leaves a single immediate run of the refresh task queued.
        owner.stopRefresh();
        owner.startRefresh();
    }

    @Override
    public void onAdLoaded() {
        owner.container.setClickable(true);
        if (ScreenUtils.isXLargeScreen()) {
            // The cast requires the container's parent to be a RelativeLayout. Here the container
            // moves up one banner height while fading in; the other branch mirrors this from the
            // top.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.container.getLayoutParams();
            params.bottomMargin = -owner.bannerHeight;
            owner.container.animate().setDuration(AdTimings.getAnimationDuration()).translationY(-owner.bannerHeight).alpha(1.0F).start();
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.container.getLayoutParams();
            params.topMargin = -owner.bannerHeight;
            owner.container.animate().setDuration(AdTimings.getAnimationDuration()).translationY(owner.bannerHeight).alpha(1.0F).start();
        }
        owner.container.setVisibility(View.VISIBLE);
        owner.visible = true;

        if (owner.listener != null) {
            owner.listener.onBannerShown();
        }
        // After the stored delay (30 s by default) the task runs in its active state and slides
        // this banner out.
        owner.handler.postDelayed(owner.refreshTask, AdTimings.getRefreshDelay(owner.context));
    }
}

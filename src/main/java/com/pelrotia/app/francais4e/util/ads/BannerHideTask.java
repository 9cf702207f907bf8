package com.pelrotia.app.francais4e.util.ads;

/**
 * Runs once the slide-out animation has finished: it tells the controller's listener, if one is
 * still set, that the banner is gone, then removes the ad view.
 */
class BannerHideTask implements Runnable {
    final BannerAdController owner;

    BannerHideTask(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onBannerHidden();
        }
        owner.hideBanner();
    }
}

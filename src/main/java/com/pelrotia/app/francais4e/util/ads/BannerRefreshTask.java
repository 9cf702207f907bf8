package com.pelrotia.app.francais4e.util.ads;

/**
 * Two-step cycle posted on the controller's handler. In the active state it slides the banner out
 * and reposts itself after the display delay. In the idle state it loads a new banner, whose
 * listener reposts the task once the ad arrives.
 */
class BannerRefreshTask implements Runnable {
    final BannerAdController owner;
    private final int idleState = 0;
    private final int activeState = 1;
    /**
     * Starts active, so the first run slides the container out before any load. The load then
     * follows after the display delay, 7 s by default.
     */
    private int state = activeState;

    BannerRefreshTask(BannerAdController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (state) {
            case idleState:
                state = activeState;
                owner.loadBanner();
                break;
            case activeState:
                // refresh after delay from config
                state = idleState;

                owner.slideIn();

                owner.handler.postDelayed(this, AdTimings.getBannerDisplayDelay(owner.context));
                break;
        }
    }
}

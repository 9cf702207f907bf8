/*
 * Posted by scheduleObbDelay 1.25 s after the billing observer is registered; it starts the
 * billing manager's purchase restore.
 */
package com.pelrotia.app.francais4e.exercise;

class DeferredObbStatusRunnable implements Runnable {
        final BaseSplashFragment fragment;

        DeferredObbStatusRunnable(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void run() {
            this.fragment.obbManager.restorePurchases();
        }

    }

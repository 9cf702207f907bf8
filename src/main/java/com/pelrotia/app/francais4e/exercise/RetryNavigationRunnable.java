/*
 * Posted by navigateNext to try again once the rest of the 2-second minimum splash time has
 * passed.
 */
package com.pelrotia.app.francais4e.exercise;

class RetryNavigationRunnable implements Runnable {
        final BaseSplashFragment fragment;

        RetryNavigationRunnable(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void run() {
            this.fragment.navigateNext();
        }
    }

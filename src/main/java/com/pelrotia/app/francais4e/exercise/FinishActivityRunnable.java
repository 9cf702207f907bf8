/*
 * Callback for the licensing-limit dialog: it finishes the host activity instead of continuing
 * startup.
 */
package com.pelrotia.app.francais4e.exercise;

class FinishActivityRunnable implements Runnable {
        final BaseSplashFragment fragment;

        FinishActivityRunnable(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void run() {
            this.fragment.getActivity().finish();
        }
    }

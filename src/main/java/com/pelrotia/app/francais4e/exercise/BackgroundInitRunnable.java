/*
 * Background job that the splash fragment starts on a new thread. It runs an update fetch when one
 * is due, then syncs the ad campaign and records whether an ad is ready.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.database.CampaignManager;
import com.pelrotia.app.francais4e.util.update.UpdateManager2;

class BackgroundInitRunnable implements Runnable {
        final BaseSplashFragment fragment;

        BackgroundInitRunnable(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void run() {
            UpdateManager2 manager = UpdateManager2.getInstance(fragment.getActivity());
            if (manager.isFetchDue()) {
                manager.runScheduledFetch();
            }
            fragment.adReady = CampaignManager.syncCampaign(fragment.getActivity(), this.fragment.handler);
            // Monitoring is needed exactly when no ad is ready, so a connectivity receiver is
            // registered only in that case.
            fragment.needsNetworkMonitor = !fragment.adReady;
            if (fragment.needsNetworkMonitor) {
                this.fragment.registerConnectivityReceiver();
            }
        }
    }

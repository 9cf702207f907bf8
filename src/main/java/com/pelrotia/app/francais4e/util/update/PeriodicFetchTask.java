/*
 * Timer task that UpdateManager2 runs every eight hours to perform the timer-gated json fetch.
 */
package com.pelrotia.app.francais4e.util.update;

import java.util.TimerTask;

class PeriodicFetchTask extends TimerTask {

    final UpdateManager2 manager;

    PeriodicFetchTask(UpdateManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.runScheduledFetch();
    }

}

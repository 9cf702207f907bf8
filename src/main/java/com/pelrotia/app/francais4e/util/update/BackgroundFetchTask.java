/*
 * Runs the update manager's scheduled json fetch, so fetchInBackground can perform it on a new
 * thread.
 */
package com.pelrotia.app.francais4e.util.update;

class BackgroundFetchTask implements Runnable {

    final UpdateManager2 manager;

    BackgroundFetchTask(UpdateManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.runScheduledFetch();
    }

}

/*
 * Calls processNext until the download list is empty, then logs and clears the running flag so
 * startRunner may launch a new runner.
 */
package com.pelrotia.app.francais4e.util.update;

import com.pelrotia.app.francais4e.util.Logger;

class RunnerTask implements Runnable {

    final DownloadManager2 manager;

    RunnerTask(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (manager.queue.size() > 0) {
            manager.processNext();
        }
        Logger.info(DownloadManager2.TAG, "stopRunner");
        manager.running = false;
    }

}

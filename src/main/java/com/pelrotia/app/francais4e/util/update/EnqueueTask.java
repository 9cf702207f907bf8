/*
 * Adds one job to the manager's in-memory list under its lock, then asks the manager to start a
 * runner if none is active.
 */
package com.pelrotia.app.francais4e.util.update;

class EnqueueTask implements Runnable {

    final DownloadManager2 manager;
    final DownloadJob job;

    EnqueueTask(DownloadManager2 manager, DownloadJob job) {
        this.manager = manager;
        this.job = job;
    }

    @Override
    public void run() {
        synchronized (manager.queue) {
            manager.queue.add(job);
        }
        manager.startRunner();
    }

}

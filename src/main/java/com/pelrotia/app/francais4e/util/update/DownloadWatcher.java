/*
 * Runnable that DownloadQueue.startWatcher runs on its own thread. While the queue's job table is
 * non-empty it calls pollProgress every 500 ms, then clears watcherRunning so a later startWatcher
 * can launch a new thread.
 */
package com.pelrotia.app.francais4e.util.update;

import com.pelrotia.app.francais4e.util.Logger;

class DownloadWatcher implements Runnable
{
    final DownloadQueue queue;

    DownloadWatcher(DownloadQueue queue)
    {
        this.queue = queue;
    }

    @Override
    public void run()
    {
        while(queue.jobs.size() > 0)
        {
            queue.pollProgress();
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged; the loop keeps polling.
                Logger.errorWithThrowable(DownloadQueue.TAG, "Thread interrupted", e);
            }
        }

        Logger.info(DownloadQueue.TAG, "stopWatcher");
        queue.watcherRunning = false;
    }
}

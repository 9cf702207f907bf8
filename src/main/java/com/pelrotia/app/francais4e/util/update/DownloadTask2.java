/*
 * Starts one download request on its own thread, first running the scheduled json fetch and then
 * building a job from the source. A job whose file is already stored, or which reports itself as
 * prepared, is posted status 333 and queued for processing. Any other job's URL goes to the
 * DownloadQueue store to be fetched. The paused flag is cleared on both paths.
 */
package com.pelrotia.app.francais4e.util.update;

import android.net.Uri;
import android.os.Handler;

import com.pelrotia.app.francais4e.model.AdLoader;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.FileUtils;

class DownloadTask2 implements Runnable {

    final DownloadManager2 manager;
    final AdLoader source;
    final Handler handler;
    final boolean silent;

    DownloadTask2(DownloadManager2 man, AdLoader list, Handler to, boolean silent) {
        manager = man;
        source = list;
        handler = to;
        this.silent = silent;
    }

    @Override
    public void run() {
        UpdateManager2.getInstance(manager.context).runScheduledFetch();
        DownloadJob job = source.createView(handler);
        job.silent = silent;
        job.onBegin(manager.context);
        Uri file = manager.store.getUri(job.getDownloadId());
        if (file != null  || job.isPrepared(manager.context)) {
            job.localPath = (file != null) ? FileUtils.getPathFromUri(manager.context, file) : null;
            job.notifyStatus(333);
            manager.enqueue(job);
        } else {
            manager.store.enqueueDownload(source.getUrl(), job);
        }
        AppPreferences.getInstance(manager.context).setFlag(AppPreferences.FlagKey.DL_PAUSED, false);
    }

}

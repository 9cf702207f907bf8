/*
 * Runs downloads in two stages: a DownloadQueue store for files still to be fetched, and an
 * in-memory list of jobs whose data is ready for processing. download and downloadSilently start a
 * DownloadTask2 thread. EnqueueTask adds ready jobs to the list, and startRunner launches a
 * RunnerTask that calls processNext until the list is empty. current marks the job being
 * processed, and the list is guarded by its own lock.
 */
package com.pelrotia.app.francais4e.util.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.AdLoader;
import com.pelrotia.app.francais4e.util.Logger;

import java.util.LinkedList;

/**
 * This class is responsible for File downloads.
 *
 * It is a singleton.
 *
 *
 */
public class DownloadManager2 {
    protected static final String TAG = DownloadManager2.class.getName();
    protected static DownloadManager2 instance = null;

    protected DownloadQueue store = null;
    protected LinkedList<DownloadJob> queue = null;
    protected Context context = null;
    protected DownloadDao fileStore = null;
    protected DownloadJob current = null;
    /**
     * startRunner sets this under the queue lock and RunnerTask resets it when it ends, so a
     * second runner is not started while one is active.
     */
    protected volatile Boolean running = false;



    /**
     * Create a new DownloadManager instance.
     *
     */
    protected DownloadManager2(Context ctx) {
        store = DownloadQueue.getInstance(ctx);
        queue = new LinkedList<>();
        // An Activity is swapped for its application context before it is kept.
        if(ctx instanceof Activity) this.context = ((Activity)ctx).getApplicationContext();
        else this.context = ctx;
        fileStore = new DownloadDao(context);
    }

    /**
     * Returns the shared DownloadManager instance, creating it if needed.
     *
     */
    public static DownloadManager2 getInstance(Context ctx) {
        if (instance == null) instance = new DownloadManager2(ctx);
        return instance;
    }

    private void startAsync(AdLoader source, Handler handler, boolean silent) {
        (new Thread(new DownloadTask2(this,source, handler, silent))).start();
    }

    /**
     * Status starts at 333; a job whose loadSource leaves no path or stream ends at 776 without
     * being processed.
     */
    public DownloadJob processJob(DownloadJob job) {
        job.status = 333;
        job.loadSource(context);
        if (!job.hasData()) job.status = 776;
        else job = job.process(context);
        return job;
    }

    /**
     * Looks in the DownloadQueue store first, then in the in-memory list under its lock; returns
     * null when neither holds the key.
     */
    public DownloadJob findJobByKey(String key) {
        DownloadJob job = store.findByKey(key);
        if(job != null) return job;
        synchronized (queue) {
            for(DownloadJob qJob : queue) {
                if(qJob.getKey().equals(key)) return qJob;
            }
        }
        return null;
    }

    /**
     * Empties both stores, puts any job that is mid-processing back on the list, then has the
     * store restore its queue.
     */
    public void saveAndStop() {
        clearQueue();
        store.clear();
        if (current != null) queue.add(current);
        store.restoreQueue();
    }

    public void download(final AdLoader source, final Handler handler) {
        startAsync(source, handler, false);
    }

    public void downloadSilently(final AdLoader source, final Handler handler) {
        startAsync(source, handler, true);
    }

    void enqueue(DownloadJob job) {
        (new Thread(new EnqueueTask(this, job))).start();
    }

    public boolean hasCurrent() {
        return current != null;
    }

    protected void processNext() {
        DownloadJob job;
        synchronized (queue) {
            Logger.info(TAG, "processing.size " + queue.size());
            if (queue.isEmpty()) return;
            // The job is read but left at the head of the list, so findJobByKey can still find it;
            // it is removed only after processing.
            job = queue.getFirst();
        }
        current = job;
        DownloadJob runJob = processJob(job);
        current = null;
        runJob.notifyStatus(runJob.status);
        synchronized (queue) {
            if (queue.size() > 0) {
                queue.removeFirst();
            }
        }
    }

    public void clearQueue() {
        store.clear();
        synchronized (queue) {
            queue.clear();
        }
    }

    protected void startRunner() {
        synchronized (queue) {
            if (queue.size() > 0 && running == false) {
                this.running = true;
                Logger.info(TAG, "startRunner");
                (new Thread(new RunnerTask(DownloadManager2.this))).start();
            }
        }
    }

}

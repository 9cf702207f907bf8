/*
 * Singleton that sends requests to Android's DownloadManager and keeps a table of DownloadJob
 * objects keyed by request id. enqueueDownload reuses a pending or running request or starts a new
 * one, records the id on the job and starts a DownloadWatcher thread. That thread calls
 * pollProgress every half second while any job remains. pollProgress passes each polled request's
 * cursor to updateFromCursor, which checks storage with hasRoom, maps the system status onto the
 * job, hands finished complete jobs to DownloadManager2 and drops jobs that are done.
 * pollProgress, enqueueDownload and the lookups lock on the jobs table, and watcherRunning keeps
 * one watcher alive at a time.
 */
package com.pelrotia.app.francais4e.util.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.AdLoader;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks the requests given to the system download manager
 * and dispatches their progress to the matching jobs.
 */
public class DownloadQueue
{
    static final String TAG = DownloadQueue.class.getName();
    private static DownloadQueue instance = null;
    private DownloadManager downloadManager = null;
    /**
     * Request id to job. DownloadWatcher reads its size directly to decide when to stop.
     */
    Hashtable<Long, DownloadJob> jobs = null;
    private Context appContext = null;
    private DownloadDao downloadDao = null;
    /**
     * True while a DownloadWatcher thread runs. startWatcher sets it, and the watcher clears it on
     * exit.
     */
    volatile Boolean watcherRunning = false;

    private DownloadQueue(Context context)
    {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        jobs = new Hashtable<Long, DownloadJob>();

        appContext = context;
        // Keeps the application context, so the process-wide singleton does not hold on to an
        // Activity.
        if (appContext instanceof Activity)
        {
            appContext = ((Activity) context).getApplicationContext();
        }

        downloadDao = new DownloadDao(appContext);
    }

    public static DownloadQueue getInstance(Context context)
    {
        // Built lazily from the first caller's context; contexts passed later are ignored.
        if (instance == null)
        {
            instance = new DownloadQueue(context);
        }

        return instance;
    }

    /**
     * Copies sizes and status from the cursor into the job, notifies the job, and returns true
     * when the job no longer needs polling. An empty cursor leaves the code at STATUS_FAILED, so a
     * request the manager no longer knows is treated as failed.
     */
    private boolean updateFromCursor(Cursor cursor, DownloadJob item)
    {
        int code = DownloadManager.STATUS_FAILED;
        if (cursor.moveToFirst())
        {
            item.total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            item.received = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            code = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }

        boolean retValue = true;
        // The storage check comes before the status switch. A job without room gets 475785
        // (silent) or 400, is notified without its download status being read, and is dropped from
        // polling, since retValue stays true.
        if (!hasRoom(item))
        {
            item.status = item.silent ? 475785 : 400;
            code = item.status;
        }
        else
        {
            // Pending, running and paused keep the job in the table, while success and failure end
            // its polling. Any other status returns false before notifyStatus, so the job stays
            // tracked without being notified.
            switch (code)
            {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    retValue = false;
                    item.status = 111;
                    code = item.status;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String path = FileUtils.getPathFromUri(appContext,
                            downloadManager.getUriForDownloadedFile(item.getDownloadId()));

                    // The resolved file path becomes the job's localPath, and clearing cancelled
                    // lets hasRoom run its check again.
                    item.localPath = path;
                    item.cancelled = false;
                    // Silent DownloadTask jobs report incomplete, so they are not queued here;
                    // UpdateManager.performCheck processes them instead.
                    if (item.isComplete())
                    {
                        DownloadManager2.getInstance(appContext).enqueue(item);
                    }
                    code = 333;
                    break;
                case DownloadManager.STATUS_FAILED:
                    // On failure, the processing-end event is broadcast and a background fetch is
                    // started through UpdateManager2.
                    item.status = (item.silent ? 8 : 776);
                    BroadcastHelper.sendBroadcast2(appContext,
                            BroadcastHelper.AppEvent.ON_GOING_AD_CAMPAIGN_PROCESSING_END);
                    UpdateManager2.getInstance(appContext).fetchInBackground();
                    code = item.status;
                    break;
                default:
                    return false;
            }
        }

        item.notifyStatus(code);

        return retValue;
    }

    /**
     * Polls the download manager to retrieve download infos about currently queued downloads
     * And dispatches update messages to 'dead' or running jobs
     */
    final void pollProgress()
    {
        synchronized (jobs)
        {
            if (!jobs.isEmpty())
            {
                Iterator<Map.Entry<Long, DownloadJob>> it = jobs.entrySet().iterator();
                ArrayList<Long> keysToDelete = new ArrayList<>();

                while (it.hasNext())
                {
                    Map.Entry<Long, DownloadJob> pairs = it.next();

                    DownloadJob item = pairs.getValue();
                    long key = pairs.getKey();

                    // Only jobs with a handler, or promotion jobs, are queried; any other job is
                    // left in the table untouched.
                    if (item.handler != null || item instanceof CachedDownloadTask)
                    {
                        DownloadManager.Query query = new DownloadManager.Query().setFilterById(pairs.getKey());
                        Cursor c = downloadManager.query(query);
                        if (c == null)
                        {
                            // A null cursor drops the job without notifying it.
                            keysToDelete.add(key);
                            continue;
                        }

                        if (updateFromCursor(c, item))
                        {
                            keysToDelete.add(key);
                        }

                        c.close();
                    }
                }

                // Removal waits until after the loop, because changing the Hashtable while its
                // entry iterator is open would make the iterator throw
                // ConcurrentModificationException.
                for (long key : keysToDelete)
                {
                    jobs.remove(key);
                }
            }
        }
    }

    /**
     * Start the download of the resource specified at the given url
     *
     * @param job
     * @param url
     * @return ID of the added download request
     */
    public long enqueueDownload(String url, DownloadJob job)
    {
        long requestId = -1;
        synchronized (jobs)
        {
            Logger.debug(TAG, "download : " + url);
            Uri uri = Uri.parse(url);

            // Looks up the job's current id first. If that request is still pending or running, it
            // is reused instead of starting a duplicate download.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(job.getDownloadId());
            Cursor c = downloadManager.query(query);
            int status = DownloadManager.STATUS_FAILED;
            if (c != null)
            {
                if (c.moveToFirst())
                {
                    status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                c.close();
            }
            if (status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING)
            {
                requestId = job.getDownloadId();
            }
            else
            {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                String pattern = "[^a-zA-Z0-9\\_\\-]";
                // Example: 'Cours 4e (v2)' becomes 'Cours_4e_(v2)' after the whitespace pass, then
                // 'Cours_4e_v2' once characters other than letters, digits, underscore and hyphen
                // are removed.
                String fn = job.getFileName().replaceAll("\\s+", "_").replaceAll(pattern, "");
                request.setDescription(appContext.getString(R.string.application_name));
                request.setTitle(job.getFileName());
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fn);

                requestId = downloadManager.enqueue(request);
            }

            // The job stores the request id before onQueued persists it.
            job.setDownloadId(requestId);
            job.onQueued(appContext);

            // Keyed by the new or reused request id, which is the id pollProgress queries.
            jobs.put(requestId, job);

            startWatcher();
        }
        return requestId;
    }

    Uri getUri(long downloadId)
    {
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    /**
     * Linear search by job key; returns null when no tracked job matches.
     */
    DownloadJob findByKey(String id)
    {
        synchronized (jobs)
        {
            for (DownloadJob job : jobs.values())
            {
                if (job.getKey().equals(id))
                {
                    return job;
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds table entries for pending Content rows whose file the download manager does not
     * report as present. Each entry is keyed by campaign id and marked with status 111, and the
     * watcher is then started.
     */
    void restoreQueue()
    {
        for (Content campaign : downloadDao.listPending())
        {
            if (!isDownloaded(campaign))
            {
                DownloadTask item = DownloadTask.create(campaign, null);
                item.status = 111;

                jobs.put(campaign.getCampaignId(), item);
            }
        }

        startWatcher();
    }

    public boolean isDownloaded(AdLoader item)
    {
        // Uses the campaign id as the download request id; a non-null Uri means the manager holds
        // the finished file.
        return downloadManager.getUriForDownloadedFile(item.getCampaignId()) != null;
    }

    /**
     * Returns false only when the estimated space for this job is not below free space minus what
     * other jobs still have to fetch. Jobs with no local file and no known total pass unchecked.
     * The check runs only while cancelled is false and then sets it, so it runs once until
     * updateFromCursor clears the flag on success.
     */
    boolean hasRoom(DownloadJob job)
    {
        if ((job.localPath != null || job.total >= 1) && !job.cancelled)
        {
            job.cancelled = true;

            long downloadsSizeLeft = 0;
            for (DownloadJob item : jobs.values())
            {
                if (!item.getKey().equals(job.getKey()))
                {
                    // Sums the bytes still to come for every other job; the sum is then cut to
                    // whole megabytes.
                    downloadsSizeLeft += item.total - item.received;
                }
            }

            long BPB = 1024 * 1024; // Bytes per megabyte
            downloadsSizeLeft /= BPB;
            long size = job.total;
            // When the total is unknown and status is 333, the size is read from the local file's
            // channel and stored on the job.
            if (size < 1 && job.status == 333)
            {
                try
                {
                    FileInputStream inputStream = new FileInputStream(job.localPath);
                    FileChannel channel = inputStream.getChannel();
                    size = channel.size();
                    channel.close();
                    inputStream.close();
                    job.total = size;
                }
                catch (Exception e)
                {
                    Logger.errorWithThrowable(TAG, "Error while getting file size", e);
                }
            }

            // Status 333 needs twice the file size; any other status needs three times.
            final long ratio = job.status == 333 ? 2 : 3;
            long free = NetworkUtils.getFreeMemory();

            // A negative free value lets the job through without comparing sizes.
            if (free < 0)
            {
                return true;
            }

            long remaining = free - downloadsSizeLeft;
            // Integer megabytes. A 50 MB file (52428800 bytes) with ratio 3 needs 150; with free
            // at 200 and 20 MB left on other jobs, remaining is 180, so the check passes. Files
            // under 1 MB need 0.
            long needed = ((size / BPB) * ratio);

            Logger.info(TAG, "Free memory : " + free);
            Logger.info(TAG, "Free memory - downloadsSizeLeft : " + remaining);
            Logger.info(TAG, "Memory required : " + needed);

            return (needed < remaining);
        }

        return true;
    }

    void removeDownload(long downloadId)
    {
        downloadManager.remove(downloadId);
    }

    public boolean hasJobs()
    {
        return jobs.size() > 0;
    }

    /**
     * UpdateManager.performCheck waits on this until its silent job has left the table.
     */
    boolean hasSilentJob()
    {
        synchronized (jobs)
        {
            for (DownloadJob job : jobs.values())
            {
                if (job.silent)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes every request the query returns in any of the five states, whether or not it is in
     * the jobs table; the table itself is left unchanged.
     */
    void removeAllDownloads()
    {
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED
                | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);
        Cursor c = downloadManager.query(query);
        if(c != null)
        {
            if(c.moveToFirst())
            {
                do
                {
                    long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    downloadManager.remove(id);
                }
                while(c.moveToNext());
            }

            c.close();
        }
    }

    /**
     * Checks for jobs and sets the flag under the jobs lock, so two concurrent callers cannot both
     * start a watcher thread.
     */
    void startWatcher()
    {
        synchronized (jobs)
        {
            if (jobs.size() > 0 && !watcherRunning)
            {
                watcherRunning = true;
                Logger.info(TAG, "startWatcher");
                (new Thread(new DownloadWatcher(this))).start();
            }
        }
    }

    /**
     * Empties the table without removing requests from the download manager; the watcher then
     * stops at its next size check.
     */
    void clear()
    {
        synchronized (jobs)
        {
            jobs.clear();
        }
    }
}

/*
 * Runs a content update that the user confirms. startCheck launches an UpdateCheckTask, whose
 * background thread publishes progress to show a yes/maybe-later prompt and then sleeps until a
 * dialog listener calls confirm or maybeLater. After confirm it sends message 32 and runs
 * performCheck, which enqueues a silent DownloadTask, waits for DownloadQueue to finish it and
 * processes it through DownloadManager2. onPostExecute then clears the content's update URL and
 * reports the result to the handler. The static status and runningTask are shared by every
 * instance, read by isBusy, canUpdate, the dialogs and UpdateCancelListener, and reset returns
 * them to -1 and null.
 */
package com.pelrotia.app.francais4e.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;

/**
 * Update functionnality manager
 * <p/>
 * Utility class used for downloading database
 * updates, checking for new content and inserting
 * content in app database
 * <p/>
 *
 */
public class UpdateManager
{

    private static final String TAG = UpdateManager.class.getName();

    /**
     * Set to 258 by confirm, 64 by maybeLater, 89 by performCheck after the download, and back to
     * -1 by reset.
     */
    static int status = -1;
    private static UpdateCheckTask runningTask = null;
    Activity activity = null;
    final Handler handler;

    public UpdateManager(Activity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Returns true only when the silent download left a file and processing leaves the job with
     * status 777; cancellation, an exception or no file gives false.
     */
    private Boolean performCheck(UpdateCheckTask t, Content c)
    {
        try
        {
            final DownloadTask job = DownloadTask.create(c, handler);
            // Silent makes isComplete false, so the queue does not hand the job to
            // DownloadManager2 and this method processes it. It also makes writeFile refresh
            // instead of import.
            job.silent = true;

            DownloadQueue.getInstance(activity).enqueueDownload(c.getUpdateUrl(), job);

            // Wait for silent download
            while (DownloadQueue.getInstance(activity).hasSilentJob())
            {
                // Polls every 250 ms until no silent job is tracked. Only cancelTask can end the
                // wait early, because cancel(false) does not interrupt the thread.
                Thread.sleep(250);

                // When cancelled, assume the download is aborted
                if (t != null && t.isCancelled())
                {
                    return false;
                }
            }

            status = 89;

            // Install the downloaded file
            if (job.localPath != null)
            {
                // The processed job is returned, and its status alone decides the result.
                final DownloadTask result =
                        (DownloadTask) DownloadManager2.getInstance(activity).processJob(job);

                return result.status == 777;
            }
        }
        catch (Exception e)
        {
            Logger.errorWithThrowable(TAG, "An error occured while updating database", e);
        }
        return false;
    }

    /**
     * Inner class to check for updates in background thread
     *
     */
    public class UpdateCheckTask extends AsyncTask<Content, Void, Boolean>
    {

        private Content content;
        /**
         * waiting holds the background thread until a prompt button is pressed; cancelRequested is
         * set only by confirm and decides whether the download runs.
         */
        private boolean waiting = false;
        private boolean cancelRequested = false;

        /**
         * Stop waiting and trigger the update
         */
        void confirm()
        {
            cancelRequested = true;
            waiting = false;
            status = 258;
        }

        /**
         * Stop waiting and cancel the update
         */
        final void maybeLater()
        {
            cancelRequested = false;
            waiting = false;
            status = 64;
        }

        /**
         * Check if download needed
         */
        protected Boolean runCheck(Content[] arg)
        {
            // No content, or no update URL, ends the check at once with false and no prompt.
            content = arg[0];
            if (content == null)
            {
                return false;
            }
            else if (content.getUpdateUrl() == null)
            {
                return false;
            }
            else
            {
                try
                {
                    waiting = true;
                    // publishProgress makes onProgressUpdate show the prompt on the UI thread,
                    // while this thread sleeps in 500 ms steps until confirm or maybeLater clears
                    // waiting.
                    this.publishProgress();
                    while (waiting)
                    {
                        Thread.sleep(500);
                    }

                    if (cancelRequested)
                    {
                        Message msg = new Message();
                        msg.setTarget(handler);
                        // Message 32 reaches the handler before performCheck starts blocking.
                        msg.what = 32;
                        msg.sendToTarget();

                        return performCheck(this, content);
                    }
                    return false;
                }
                catch (Exception e)
                {
                    // The failure toast is posted to the UI thread because this code runs in the
                    // background.
                    showFailure();
                    Logger.errorWithThrowable(TAG, "An error occured while checking update", e);
                    return false;
                }
            }
        }

        /**
         * Notify the user of the status of the update
         * and send the result to the handler
         */
        protected void applyResult(Boolean result)
        {
            if (result)
            {
                showSuccess();
            }

            DownloadDao dao = new DownloadDao(activity);
            // Clears the update URL on the stored row whatever the result, so canUpdate no longer
            // offers the same update.
            Content item = dao.findByUniqueId(content.getUid());
            item.setUpdateUrl(null);
            dao.update(item);

            // Message 16 on success; on failure, 64 if maybe later was chosen and 8 otherwise.
            // Example: a declined prompt leaves status 64 and result false, so 64 is sent.
            int what = result ? 16 : (status != 64 ? 8 : 64);

            // Sent at once when more than one content row exists, otherwise after 2000 ms.
            handler.sendEmptyMessageDelayed(what,
                    dao.countAll() > 1 ? 0 : 2000);

            reset();
        }

        /**
         * Show the prompt asking to install the update
         */
        protected void showPrompt(Void... arg0)
        {
            // The dialog cannot be dismissed, so one of the two buttons must release the waiting
            // thread.
            super.onProgressUpdate(arg0);

            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.update)
                    .setMessage(R.string.udpate_available)
                    .setPositiveButton(R.string.yes, new UpdateConfirmListener(this))
                    .setNegativeButton(R.string.maybe_later, new MaybeLaterListener(this))
                    .setCancelable(false).show();
        }

        @Override
        protected Boolean doInBackground(Content... params)
        {
            return runCheck(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            applyResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... i)
        {
            showPrompt(i);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled AsyncTask skips onPostExecute, so only message 8 is sent and the update
            // URL is not cleared.
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * Cancel the check database update task if still running
     */
    final boolean cancelTask()
    {
        if (runningTask != null)
        {
            // cancel(false) only flags the task; performCheck notices the flag in its wait loop.
            return runningTask.cancel(false);
        }
        return false;
    }

    final void reset()
    {
        status = -1;
        runningTask = null;
    }

    private void showFailure()
    {
        if (activity != null)
        {
            activity.runOnUiThread(new UpdateFailedToast(this));
        }
    }

    private void showSuccess()
    {
        if (activity != null)
        {
            activity.runOnUiThread(new UpdateSuccessToast(this));
        }
    }

    public boolean isBusy()
    {
        // Busy from confirm until reset, covering both the download and the processing.
        return status == 258 || status == 89;
    }

    public boolean canUpdate(Content item)
    {
        // All must hold: an update URL, no update in progress, network access, no tracked
        // downloads and nothing current in DownloadManager2.
        return item.getUpdateUrl() != null
                && !isBusy()
                && NetworkUtils.isNetworkAvailable(activity)
                && !DownloadQueue.getInstance(activity).hasJobs()
                && !DownloadManager2.getInstance(activity).hasCurrent()
                ;
    }

    /**
     * Notify user that he is unable to close app when downloading or
     * installing content.
     * <p/>
     */
    public void showProgressDialog()
    {
        // With status 258 the dialog asks the user to wait and adds an ignore button wired to
        // UpdateCancelListener; otherwise it only has a yes button that closes it.
        boolean installing = status == 258;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(installing ? R.string.one_minute_please : R.string.download_in_progress)
                .setMessage(installing ? R.string.wait_update : R.string.cant_stop_install)
                .setPositiveButton(installing ? R.string.wait : R.string.yes, null).setCancelable(false);
        if (installing)
        {
            alert.setNegativeButton(R.string.ignore_continue, new UpdateCancelListener(this));
        }
        alert.show();
    }

    public void startCheck(Content item)
    {
        // Overwrites the previous task reference, so cancelTask can reach only the latest task.
        runningTask = new UpdateCheckTask();
        runningTask.execute(item);
    }
}

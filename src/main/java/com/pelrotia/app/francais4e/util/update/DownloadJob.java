/*
 * Base for one download; subclasses load, unzip, decrypt and write the data, and this class runs
 * those steps in order and reports progress through a Handler. process stops at the first failed
 * step and posts a status number before each step.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelrotia.app.francais4e.util.Logger;

import java.io.InputStream;

public abstract class DownloadJob {
    public Handler handler;
    public long total;
    public long received;
    public int status;
    public String localPath = null;
    public InputStream stream = null;
    public boolean silent = false;
    public boolean cancelled = false;
    protected DownloadJob(Handler handler) {
        this.handler = handler;
    }

    abstract String getFileName();
    /**
     * Each message has what 9876 and carries the received and total sizes under SIZE_R and SIZE_T
     * and the status under STATUS; with no handler, nothing is sent.
     */
    public void notifyStatus(int status) {
        if (handler != null) {
            Bundle data = new Bundle();
            Message m = new Message();
            m.what = 9876;
            data.putLong("SIZE_R", received);
            data.putLong("SIZE_T", total);
            data.putInt("STATUS", status);
            m.setData(data);
            m.setTarget(handler);
            m.sendToTarget();
        }
    }

    abstract void setDownloadId(long requestId);

    abstract boolean isPrepared(Context context);

    abstract long getDownloadId();

    abstract void onQueued(Context context);

    abstract String getKey();

    abstract void onDecryptFailed(Context context);

    abstract void onUnzipFailed(Context context);

    protected String getTypeName() {
        return getClass().getName();
    }

    abstract void loadSource(Context context);

    abstract void onBegin(Context context);

    abstract void onRejected(Context context);

    abstract boolean isComplete();

    abstract boolean unzip(Context context);

    /**
     * True when a local path or an open stream has been set on the job.
     */
    boolean hasData() {
        return (localPath != null || stream != null);
    }

    /**
     * Runs the unzip, decrypt and write steps, reporting the status after each.
     */
    DownloadJob process(Context context) {
        // Without room in the queue, the job is rejected before any step, with status 475785 when
        // silent or 400 otherwise, and neither onFinished nor removeDownload runs.
        if(DownloadQueue.getInstance(context).hasRoom(this)) {
            // Status goes to 444 before unzip, 555 before decrypt and 666 before write, and ends
            // at 777 on success or 776 after any failed step. The final value is not posted here
            // but by DownloadManager2.processNext.
            status = 444;
            notifyStatus(status);
            Logger.info(getTypeName(), "unzipping");
            if(unzip(context)) {
                status = 555;
                notifyStatus(status);
                Logger.info(getTypeName(), "decrypting");
                if(decrypt(context)) {
                    status = 666;
                    notifyStatus(status);
                    Logger.info(getTypeName(), "writing");
                    if(writeFile(context)) status = 777;
                    else status = 776;
                } else {
                    status = 776;
                    onDecryptFailed(context);
                }
            } else {
                status = 776;
                onUnzipFailed(context);
            }
            // Once the room check passes, onFinished and removal from DownloadQueue follow every
            // outcome, success or failure.
            onFinished(context);
            DownloadQueue.getInstance(context).removeDownload(getDownloadId());
        } else {
            status = this.silent ? 475785 : 400;
            onRejected(context);
        }
        return this;
    }

    abstract boolean writeFile(Context context);

    abstract boolean decrypt(Context context);

    abstract void onFinished(Context context);

}

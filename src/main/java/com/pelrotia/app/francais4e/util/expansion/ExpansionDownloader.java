/*
 * Checks whether the course's main expansion file exists and, when it doesn't, starts a store
 * licence check whose answer decides the reported outcome. Two flags hold the state. downloading
 * is set by startDownload and cleared by the store answer or by a cancel. paused only stops the
 * answer from being posted. Every change reaches the caller's handler as a message, and the
 * caller's UI reacts only to those messages.
 */
package com.pelrotia.app.francais4e.util.expansion;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

/**
 * The APK expansion file (OBB) that holds the prepackaged course. It is looked for where the
 * store saves it; when it is missing it is asked of the store, which is reached through the
 * licensing check: a refused licence ends the download, as the store refuses it. The downloader's
 * states (see XAPKFileDownloader) go to the handler in message 2362, under "STATE".
 */
public class ExpansionDownloader {

    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED_BY_REQUEST = 7;
    public static final int STATE_FAILED_UNLICENSED = 15;
    public static final int STATE_FAILED_CANCELED = 18;

    private final Activity activity;
    private final Handler handler;
    private com.google.android.vending.licensing.LicenseChecker storeCheck;
    private boolean downloading;
    private boolean paused;

    public ExpansionDownloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * The main expansion file of the installed version.
     */
    public static File getObbFile(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version is 0, and the file name is then built for version
            // 0.
            versionCode = 0;
        }
        // The path depends on the installed version code, so after an update a different file is
        // looked for.
        return new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode)));
    }

    public boolean isReady() {
        // Readiness means only that a regular file exists at the path; its size and content are
        // not checked.
        return getObbFile(activity).isFile();
    }

    public boolean isDownloadRequired() {
        return !isReady();
    }

    public boolean isDownloading() {
        return downloading;
    }

    private void postState(int state) {
        // Each state goes out in a fresh message, carried in its bundle under "STATE".
        Message message = handler.obtainMessage(2362);
        Bundle data = new Bundle();
        data.putInt("STATE", state);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Asks the store for the file.
     *
     * @return false when the file is already there, so there is nothing to download
     */
    public boolean startDownload() {
        if (isReady()) {
            return false;
        }
        // Set before the check starts so that cancelDownload and pause can act while the answer is
        // pending.
        downloading = true;
        postState(STATE_FETCHING_URL);
        storeCheck = new com.google.android.vending.licensing.LicenseChecker(activity, null);
        // The answer arrives later through StoreAnswer; this method returns at once.
        storeCheck.checkAccess(new StoreAnswer(this));
        return true;
    }

    void onStoreAnswer(boolean allowed) {
        downloading = false;
        if (!paused) {
            // Completed needs both an allowed answer and the file now being present; anything else
            // is reported as unlicensed. While paused, the result is dropped, and resume does not
            // post it later.
            postState(allowed && isReady() ? STATE_COMPLETED : STATE_FAILED_UNLICENSED);
        }
    }

    public void cancelDownload() {
        // Does nothing when no check is pending, so calling it twice posts only one cancel.
        if (downloading) {
            downloading = false;
            storeCheck.onDestroy();
            postState(STATE_FAILED_CANCELED);
        }
    }

    public void retry() {
        // If the file has appeared in the meantime, startDownload finds it ready and starts
        // nothing.
        cancelDownload();
        startDownload();
    }

    public void resume() {
        // Only clears the flag. It neither restarts a check nor replays a result dropped while
        // paused.
        paused = false;
    }

    public void pause() {
        paused = true;
        if (downloading) {
            // The paused state is posted only while a check is pending.
            postState(STATE_PAUSED_BY_REQUEST);
        }
    }
}

/*
 * Runs the install splash without an expansion file: the downloader field is cleared after
 * creation, so each override here skips the base-class paths that dereference it. Initialisation
 * goes straight to initLicenseChecker, content downloads start with no network check, and a failed
 * install is only reported to analytics.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;

public class ExpansionDirectFragment extends ExpansionInstallFragment {

    @Override
    protected void updateBrandingIndicator() {
        this.initLicenseChecker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no expansion downloader in this mode
        expansionDownloader = null;
    }

    /**
     * Downloads the current content.
     */
    @Override
    protected void checkMigration() {
        Content Content = new DownloadDao(getActivity()).findCurrent();
        // download content
        DownloadManager2.getInstance(getActivity()).download(Content, handler2);
    }

    @Override
    protected void scheduleObbDelay() {
        // keep track of failed downloads
        Content currentDocument = new DownloadDao(getActivity()).findCurrent();
        AnalyticsTracker.sendContentEvent(getActivity(), "Install failed", currentDocument);
    }
}

/*
 * Forwards the licence check's answer to its ExpansionDownloader as a single yes or no.
 */
package com.pelrotia.app.francais4e.util.expansion;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The store's answer to an expansion file request.
 */
class StoreAnswer implements LicenseCheckerCallback {
    final ExpansionDownloader downloader;

    StoreAnswer(ExpansionDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void allow(int reason) {
        downloader.onStoreAnswer(true);
    }

    @Override
    public void dontAllow(int reason) {
        // A refusal and a checker error are treated alike, and both end as an unlicensed failure.
        downloader.onStoreAnswer(false);
    }

    @Override
    public void applicationError(int errorCode) {
        downloader.onStoreAnswer(false);
    }

    @Override
    public void moveToBackground() {
    }
}

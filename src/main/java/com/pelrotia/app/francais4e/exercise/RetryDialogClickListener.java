/*
 * Retry button of the download error dialog: it restarts the expansion download and re-enables
 * error dialogs so a later failure can show one.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {
        final BaseSplashFragment fragment;

        RetryDialogClickListener(BaseSplashFragment baseSplashFragment) {
            this.fragment = baseSplashFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            this.fragment.expansionDownloader.retry();
            this.fragment.canShowErrorDialog = true;
        }
    }

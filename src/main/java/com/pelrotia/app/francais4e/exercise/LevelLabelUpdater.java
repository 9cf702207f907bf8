/*
 * Runnable that builds a two-line level caption and refreshes the belt bottom view for the
 * fragment's current level.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

/**
 * Shows the level label and refreshes the stats view for the current level
 */
class LevelLabelUpdater implements Runnable {

    final ResultFragment host;
    LevelLabelUpdater(final ResultFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void run() {
        // The word is upper-cased with the app locale, not the device default; for level 3 the
        // caption is the word, a line separator, then 3.
        String label = this.host.getResources().getString(R.string.level).toUpperCase(AppSettings.getLocale())
                + System.getProperty("line.separator"); //NON-NLS
        label += this.host.levelNumber;
        // On extra-large screens the caption is built but not shown, while the belt view below is
        // still refreshed.
        if (!ScreenUtils.isXLargeScreen()) {
            this.host.levelView.setText(label);
        }
        this.host.beltBottomView.applyLayoutSize();
        this.host.beltBottomView.showAward(this.host.levelNumber, true);
    }
}

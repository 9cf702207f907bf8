/*
 * Confirm handler for the reset-data dialog that calls SettingsFragment.resetData, deleting the
 * current player's notes and progress.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class ResetDataListener implements DialogInterface.OnClickListener {
    private final SettingsFragment settingsFragment;
    ResetDataListener(final SettingsFragment thisFragment) {
        this.settingsFragment = thisFragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.settingsFragment.resetData();
    }
}

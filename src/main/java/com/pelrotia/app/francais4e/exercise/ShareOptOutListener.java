/*
 * Confirm handler for the sharing warning that stores sharing as enabled in the settings
 * fragment's preferences.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class ShareOptOutListener implements  DialogInterface.OnClickListener {
    final SettingsFragment settingsFragment;
    ShareOptOutListener(final SettingsFragment thisFragment) {
        this.settingsFragment = thisFragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.settingsFragment.preferences.setShareEnabled(true);
    }
}

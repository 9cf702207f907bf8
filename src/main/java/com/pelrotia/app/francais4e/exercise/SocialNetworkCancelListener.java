/*
 * Cancel handler for the sharing warning that moves the social network switch back to index 0,
 * since enabling is stored only on confirm.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class SocialNetworkCancelListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsFragment;
    SocialNetworkCancelListener(final SettingsFragment thisFragment) {
        this.settingsFragment = thisFragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.settingsFragment.socialNetworkSwitch.setSelectedIndex(0);
    }
}

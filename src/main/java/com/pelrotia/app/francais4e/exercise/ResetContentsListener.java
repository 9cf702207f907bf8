/*
 * Confirm handler for the reset-contents dialog. It clears the app's data through the Application
 * subclass, then relaunches the app, in that order. getActivity is dereferenced, so the fragment
 * must still be attached.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

import com.pelrotia.app.francais4e.Application;

class ResetContentsListener implements DialogInterface.OnClickListener {
    private final SettingsFragment settingsFragment;
    ResetContentsListener(final SettingsFragment thisFragment) {
        this.settingsFragment = thisFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((Application) this.settingsFragment.getActivity().getApplication()).resetData();
        ((Application) this.settingsFragment.getActivity().getApplication()).relaunchApp();
    }
}

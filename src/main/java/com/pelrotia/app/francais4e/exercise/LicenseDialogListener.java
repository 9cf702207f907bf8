/*
 * Handles a button press in the license renew dialog shown by ThemeListFragment.checkLicense. When
 * a network is available, it opens the license activation screen from the owning fragment.
 * Otherwise it shows the connection error dialog.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

class LicenseDialogListener implements DialogInterface.OnClickListener {
    final ThemeListFragment owner;

    LicenseDialogListener(ThemeListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(owner.getActivity())) {
            owner.startActivity(new Intent(owner.getActivity(),
                    ActivateLicenseActivity.class));
        } else {
            Dialogs.showConnectionErrorDialog(owner.getActivity());
        }
    }
}

/*
 * Click handler for the license renewal dialog. Whatever button it is attached to, and whatever
 * the value of which, it opens ActivateLicenseActivity from the fragment when a network is
 * available, and otherwise shows the connection error dialog.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

class LicenseDialogListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    LicenseDialogListener(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Open the {@link ActivateLicenseActivity} or fail with error dialog
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.startActivity(new Intent(fragment.getActivity(), ActivateLicenseActivity.class));
        } else {
            Dialogs.showConnectionErrorDialog(fragment.getActivity());
        }
    }
}

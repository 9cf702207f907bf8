/*
 * Button handler for the remaining-days notice that closes the controller's shared dialog and
 * clears its static reference.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class LicenseDismissListener implements DialogInterface.OnClickListener {
    final LicenseController controller;
    LicenseDismissListener (final LicenseController thisHandler) {
        this.controller = thisHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.controller.dismissDialog();
    }
}

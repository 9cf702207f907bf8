/*
 * Try-again handler for the license failure dialog; it reruns the whole validateLicense flow,
 * which may show the checking dialog again.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class LicenseRetryListener implements DialogInterface.OnClickListener{
    final LicenseController controller;
    LicenseRetryListener (final LicenseController thisHandler) {
        this.controller = thisHandler;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.controller.validateLicense();
    }
}

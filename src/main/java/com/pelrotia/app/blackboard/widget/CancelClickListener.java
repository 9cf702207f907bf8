/*
 * Negative-button handler for the toolbar's clear-drawing confirmation dialog; clicking it only
 * dismisses the dialog, so the drawing is kept.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FingerPaintToolbar owner;

    CancelClickListener(FingerPaintToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

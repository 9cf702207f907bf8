/*
 * Positive-button handler for the toolbar's clear-drawing confirmation dialog; clicking it erases
 * everything drawn on the owner's paint view.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

class ClearClickListener implements DialogInterface.OnClickListener {
    final FingerPaintToolbar owner;

    ClearClickListener(FingerPaintToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.paintView.clear();
    }
}

/*
 * Makes a dialog button act as the owning ScratchFragment's action button by triggering that
 * button's click.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.DialogInterface;

class DialogPerformClickListener implements DialogInterface.OnClickListener {
    final ScratchFragment owner;

    DialogPerformClickListener(ScratchFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.actionButton.performClick();
    }
}

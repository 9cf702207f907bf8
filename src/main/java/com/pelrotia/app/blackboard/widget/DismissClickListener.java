/*
 * Cancel-button handler for the color picker; it closes the dialog without calling the color
 * listener, so the current color stays.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ColorPickerDialog picker;

    DismissClickListener(ColorPickerDialog picker) {
        this.picker = picker;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Click handler for one color button in the picker: it hands the swatch's color to the picker's
 * listener, then dismisses the picker dialog.
 */
package com.pelrotia.app.blackboard.widget;

import android.view.View;

class SwatchClickListener implements View.OnClickListener {
    final ColorPickerDialog picker;
    final ColorPickerDialog.ColorSwatch swatch;

    SwatchClickListener(ColorPickerDialog picker, ColorPickerDialog.ColorSwatch swatch) {
        this.picker = picker;
        this.swatch = swatch;
    }

    @Override
    public void onClick(View v) {
        picker.listener.setColor(swatch.color);
        picker.dialog.dismiss();
    }
}

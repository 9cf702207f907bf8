/*
 * Builds a modal color chooser. The constructor inflates the color_picker layout, wraps it in an
 * AlertDialog whose only button closes it, and gives each of the six image buttons a
 * SwatchClickListener. Clicking a swatch passes its ARGB value to the ColorSelectionListener and
 * dismisses the dialog. show() displays the dialog at a fixed 300 by 300 dp size. The static color
 * fields form the palette, and FingerPaintToolbar also reads colorYellow as its starting color.
 */
package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

/**
 * Prompts the user to pick a new color to use as current to draw.
 */

public class ColorPickerDialog {

    /**
     * Receives the chosen color; SwatchClickListener reads it directly, so it is package-visible.
     */
    final ColorSelectionListener listener;
    /**
     * Kept so a swatch click can dismiss the dialog after reporting the color.
     */
    final AlertDialog dialog;
    private final View contentView;

    // The currently available colors
    public static int colorRed = 0xFFFC0E1B, colorBlue = 0xFF0F24FC, colorBlack = 0xFF5D5A5A,
            colorYellow = 0xFFE4E400, colorGreen = 0xFF35F236, colorWhite = 0xFFFFFFFF;

    public interface ColorSelectionListener {
        /**
         * Called when the receiver should use the new color
         *
         * @param color the color to use
         */
        void setColor(int color);
    }

    protected ColorPickerDialog(Context context, ColorSelectionListener listener) {
        // Listener
        this.listener = listener;

        // Building interface
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog, not a container, becomes the owner of this
        // view.
        contentView = inflater.inflate(R.layout.color_picker, null);

        // The positive slot is labelled cancel and only dismisses, so closing this way never calls
        // the listener.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.title_dialog_color_picker)
                .setPositiveButton(android.R.string.cancel, new DismissClickListener(this))
                .setView(contentView).create();

        // Runs after contentView exists, because the swatch buttons are looked up inside it.
        setupSwatches();
    }

    // Holder for the color in the View associated.
    class ColorSwatch {
        public final int color;
        public final int buttonId;

        public ColorSwatch(int buttonId, int color) {
            this.color = color;
            this.buttonId = buttonId;
        }
    }

    private void setupSwatches() {
        // Colors are read from the static fields each time a dialog is built, so changing a field
        // affects later dialogs.
        ColorSwatch[] swatches = new ColorSwatch[]{new ColorSwatch(R.id.imageButtonRed, colorRed),
                new ColorSwatch(R.id.imageButtonBlue, colorBlue),
                new ColorSwatch(R.id.imageButtonBlack, colorBlack),
                new ColorSwatch(R.id.imageButtonYellow, colorYellow),
                new ColorSwatch(R.id.imageButtonGreen, colorGreen),
                new ColorSwatch(R.id.imageButtonWhite, colorWhite),};

        // Begins the listening
        for (ColorSwatch swatch : swatches) {
            final ImageButton button = (ImageButton) contentView.findViewById(swatch.buttonId);
            button.setOnClickListener(new SwatchClickListener(this, swatch));
        }
    }

    public void show() {
        dialog.show();
        // Applied after show() so the fixed 300 dp size takes effect on the window the dialog
        // uses.
        dialog.getWindow().setLayout(ScreenUtils.dpToPx(300), ScreenUtils.dpToPx(300));
    }

}

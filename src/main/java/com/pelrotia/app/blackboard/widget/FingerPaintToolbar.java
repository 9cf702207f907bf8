package com.pelrotia.app.blackboard.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelrotia.app.blackboard.util.ChalkboardMode;
import com.pelrotia.app.blackboard.util.RepeatTouchListener;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

/**
 * Manages the behaviour and initialisation of the {@link FingerPaintView}
 */

public class FingerPaintToolbar extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        FingerPaintView.OnResetEffectsListener, ColorPickerDialog.ColorSelectionListener {

    private final View colorPreview, palettePanel;
    private final ImageButton colorEditButton, undoButton, redoButton, trashButton, saveButton,
            closeButton;
    private final ToggleButton alphaToggle, eraserToggle;

    /**
     * The {@link SeekBar} enabling to manage the size of the chalk width
     */
    private final SeekBar sizeSlider;

    /**
     * The slider containing the panel of this view
     */
    private final MultiDirectionSlidingDrawer drawer;

    private View minSizeIcon, maxSizeIcon;

    final FingerPaintView paintView;
    private int savedProgress = 0;

    public FingerPaintToolbar(Context context) {
        super(context, null);

        // Inflate the root view in this compound component
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.finger_paint, this);

        // Retrieving the different parts crucial for the component
        colorPreview = v.findViewById(R.id.feedback_palette_color);
        palettePanel = v.findViewById(R.id.feedback_palette);
        colorEditButton = (ImageButton) v.findViewById(R.id.ib_finger_paint_color_edit);
        undoButton = (ImageButton) v.findViewById(R.id.ib_finger_paint_undo);
        redoButton = (ImageButton) v.findViewById(R.id.ib_finger_paint_redo);
        trashButton = (ImageButton) v.findViewById(R.id.ib_finger_paint_trash);
        saveButton = (ImageButton) v.findViewById(R.id.ib_finger_paint_save);
        eraserToggle = (ToggleButton) v.findViewById(R.id.tb_finger_paint_eraser);
        alphaToggle = (ToggleButton) v.findViewById(R.id.tb_finger_paint_alpha);
        closeButton = (ImageButton) v.findViewById(R.id.button_close_blackboard);
        drawer = (MultiDirectionSlidingDrawer) v.findViewById(R.id.slidingDrawer_finger_paint);
        paintView = (FingerPaintView) v.findViewById(R.id.finger_paint_view_finger_paint);
        // The slider and its two icons exist only in chalkboard mode; elsewhere the slider is null
        // and the icon fields stay null.
        if (ChalkboardMode.isEnabled(getContext())) {
            sizeSlider = (SeekBar) v.findViewById(R.id.sb_finger_paint_view_slider_chalk_size);
            minSizeIcon = findViewById(R.id.iv_finger_paint_chalk_size_min);
            maxSizeIcon = findViewById(R.id.iv_finger_paint_chalk_size_max);
        } else sizeSlider = null;

        // Listeners are attached before the initial state is set below, so setting the alpha
        // toggle already runs the alpha callback.
        registerListeners();

        // Extra-large screens start with the tool drawer opened.
        if (ScreenUtils.isXLargeScreen()) {
            drawer.open();
        }

        // Init
        alphaToggle.setChecked(true);
        setColor(ColorPickerDialog.colorYellow);
    }

    private void setPaintAlpha(boolean translucent) {
        // Translucent mode draws the whole paint view at 75 percent opacity.
        paintView.setAlpha(translucent ? 0.75f : 1f);
    }

    private void registerListeners() {
        paintView.setOnResetEffectsListener(this);
        colorEditButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        eraserToggle.setOnCheckedChangeListener(this);
        alphaToggle.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);

        // Listeners for slider
        if (sizeSlider != null) {
            sizeSlider.setOnSeekBarChangeListener(this);
            // Holding a size icon repeats the click, starting after 500 and then every 100,
            // driving the size steps in onClick.
            RepeatTouchListener listener = new RepeatTouchListener(500, 100, this);
            minSizeIcon.setOnTouchListener(listener);
            maxSizeIcon.setOnTouchListener(listener);
        }
    }

    /**
     * Sets the option of using the eraser when drawing.
     *
     * @param enable true if the user activated the use of an eraser
     */
    private void setEraserEnabled(boolean enable) {
        paintView.setEraserMode(enable);
        eraserToggle.setChecked(enable);
        // The palette is hidden while erasing because the color has no effect on the eraser.
        palettePanel.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        if (sizeSlider != null) {
            // The slider is locked during erasing so the eraser keeps the maximum size.
            sizeSlider.setEnabled(!enable);

            //  Disabling the slider, setting to max size
            if (enable) {
                // Remember the user's size so turning the eraser off brings it back.
                savedProgress = sizeSlider.getProgress();
                sizeSlider.setProgress(sizeSlider.getMax());
            } else sizeSlider.setProgress(savedProgress);
        } else
            paintView.setSize(enable ? paintView.getDefaultEraserWidth() : paintView
                    .getDefaultStrokeWidth());
    }

    /**
     * Creates and shows the dialog to allow the user to choose the colour of his
     * next drawings.
     */
    private void showColorPicker() {
        new ColorPickerDialog(getContext(), this).show();
    }

    /**
     * Redo the last action made on the {@link #paintView}, displays a
     * <i>Toast</i> message that the action cannot be re-done if no action
     * had previously been undone.
     */
    private void redo() {
        boolean r = paintView.redo();
        if (!r)
            Toast.makeText(getContext(), getContext().getString(R.string.info_redo_cancel),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel the last action made on the {@link #paintView}, displays a
     * <i>Toast</i> message that the action cannot be undone if there are no
     * more actions to undo.
     */
    private void undo() {
        boolean r = paintView.undo();
        if (!r)
            Toast.makeText(getContext(), getContext().getString(R.string.info_undo_cancel),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing only happens after the user confirms it.
     */
    private void showTrashDialog() {
        // Asking confirmation to the user before cleaning the drawing
        new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_warning_drawing_trash)
                .setMessage(R.string.text_warning_drawing_trash)
                .setPositiveButton(android.R.string.ok, new ClearClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .show();
    }

    /**
     * Unchecking the toggle fires onCheckedChanged, which turns eraser mode off too.
     */
    @Override
    public void onEffectsReset() {
        // Reset eraser state if it was enabled.
        eraserToggle.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == alphaToggle)
            setPaintAlpha(isChecked);
        else if (buttonView == eraserToggle)
            setEraserEnabled(isChecked);
    }

    /**
     * Treat the click on the different widgets.
     *
     * @param v the view that triggered the listener
     */
    @Override
    public void onClick(View v) {
        // The icon branches are reached only in chalkboard mode, where the slider is not null;
        // each step moves the size by 10.
        if (v == colorEditButton)
            showColorPicker();
        else if (v == undoButton)
            undo();
        else if (v == redoButton)
            redo();
        else if (v == trashButton)
            showTrashDialog();
        else if (v == saveButton) {
            SaveDrawingTask task = new SaveDrawingTask();
            task.paintView = paintView;
            task.execute();
        }
        else if (v == closeButton)
            BroadcastHelper.sendBroadcast2(getContext(), BroadcastHelper.AppEvent.BLACKBOARD_ASKED);
        else if (v == minSizeIcon)
            sizeSlider.setProgress(sizeSlider.getProgress() - 10);
        else if (v == maxSizeIcon)
            sizeSlider.setProgress(sizeSlider.getProgress() + 10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress value, from the user or from code, becomes the stroke size directly.
        paintView.setSize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // not used
    }

    @Override
    public void setColor(int color) {
        paintView.setColor(color);
        colorPreview.setBackgroundColor(color);
    }

}

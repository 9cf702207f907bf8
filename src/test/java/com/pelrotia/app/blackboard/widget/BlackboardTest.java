/*
 * Drives the finger-paint toolbar inside a bare Activity and checks what its paint view draws by
 * rendering the view into a bitmap and reading single pixels. Each test injects synthetic touch
 * strokes through stroke(), changes colour, chalk size, eraser or trash through the toolbar's own
 * controls and dialogs, and then samples pixels on or beside the stroke. FreshApp.install runs
 * before the toolbar is built so that app singletons and static flags start empty. Native graphics
 * mode is what makes Canvas drawing produce real pixel values here.
 */
package com.pelrotia.app.blackboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h1000dp-large-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackboardTest {
    private FingerPaintToolbar blackboard;
    private FingerPaintView paper;

    @Before
    public void openTheBlackboard() throws Exception {
        FreshApp.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        blackboard = new FingerPaintToolbar(activity);
        activity.setContentView(blackboard);
        // Runs pending main-looper work so the toolbar is laid out; pixel() needs the paper's
        // width and height to be nonzero to create its bitmap.
        ShadowLooper.idleMainLooper();
        paper = blackboard.findViewById(R.id.finger_paint_view_finger_paint);
    }

    /**
     * Sends one horizontal drag at height y, from x=50 to x=300 in 10-pixel steps, so x=150 always
     * lies on the line.
     */
    private void stroke(float y) {
        long now = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int x = 60; x <= 300; x += 10)
            paper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, y, 0));
    }

    private int pixel(int x, int y) {
        // A new bitmap is drawn on every call, so each sample sees the paper as it is now.
        Bitmap bitmap = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
        paper.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void click(int id) {
        blackboard.findViewById(id).performClick();
    }

    @Test
    public void aFingerDrawsInTheChosenColourAndSizeAndTheEraserAndTrashRemoveIt() {
        stroke(100);
        // With no colour chosen yet, the first stroke must come out in
        // ColorPickerDialog.colorYellow.
        assertEquals(ColorPickerDialog.colorYellow, pixel(150, 100));

        click(R.id.ib_finger_paint_color_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonRed).performClick();
        ((SeekBar) blackboard.findViewById(R.id.sb_finger_paint_view_slider_chalk_size)).setProgress(40);
        stroke(200);
        // The sample is 15 pixels below the y=200 line, so it only matches if the size of 40 set
        // on the slider widened the stroke.
        assertEquals(ColorPickerDialog.colorRed, pixel(150, 215));

        ((android.widget.ToggleButton) blackboard.findViewById(R.id.tb_finger_paint_eraser)).setChecked(true);
        stroke(100);
        // The eraser paints with the blackboard_background colour rather than clearing to
        // transparent.
        assertEquals(blackboard.getResources().getColor(R.color.blackboard_background), pixel(150, 100));

        click(R.id.ib_finger_paint_trash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the trash is confirmed and the looper has run, the pixel is 0, fully transparent:
        // the paper itself draws no background.
        assertEquals(0, pixel(150, 215));
    }

    @Test
    public void theDrawingIsSavedAsAPicture() throws Exception {
        stroke(100);
        click(R.id.ib_finger_paint_save);
        // Saving is not finished on the calling thread, so this polls up to 50 times with a 50 ms
        // sleep, about 2.5 s of real time, idling the looper until a toast appears.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(blackboard.getResources().getString(R.string.info_status_saving_drawing_success), ShadowToast.getTextOfLatestToast());
    }
}

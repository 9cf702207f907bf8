/*
 * Shows a SeekBar vertically by swapping width and height in the measure and size callbacks, then
 * rotating the canvas before drawing. Touches are mapped to progress with the top at max.
 */
package com.pelrotia.app.blackboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Simple subclass to change the orientation of the SeekBar using the Canvas.
 */

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then reports the result transposed so the view is tall
        // while the superclass lays out a horizontal bar.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Passes transposed sizes so the superclass sizes its track along the view's height.
        super.onSizeChanged(h, w, oldH, oldW);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After rotating by -90, shifting by -height keeps the drawing inside the view, so a point
        // x along the bar lands at height minus x, and progress grows upward.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With max 100 and height 400, a touch at y=100 gives 100 - 25 = 75; ProgressBar
                // clamps values from touches outside the view.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the transposed size callback so the thumb is laid out again for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}

/*
 * Draws a rim circle with a bar arc over it; the progress is kept in degrees from 0 to 360 and
 * shown as a percentage. While isSpinning is set, onDraw advances a 60-degree arc and schedules
 * its own next frame. setProgress stops the spinning, and nothing here sets isSpinning back.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress: an arc of 0 to 360 degrees with a text in its middle. Until a progress is
 * known, a short arc spins around the circle.
 */
public class ProgressWheel extends View {

    public boolean isSpinning = true;
    private int progress = 0;
    private int spinAngle = 0;
    private String text = "";
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(0xFFBBDEFB);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setColor(0xFF1565C0);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void stopSpinning() {
        isSpinning = false;
        invalidate();
    }

    public void resetCount() {
        progress = 0;
        // Does not restart spinning; an empty bar is drawn until the next progress is set.
        setText("");
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int degrees) {
        isSpinning = false;
        // Clamped to one full circle, so 400 becomes 360 and -5 becomes 0.
        progress = Math.max(0, Math.min(360, degrees));
        setText(getProgressInPercent() + "%");
    }

    public void incrementProgress() {
        setProgress(progress + 1);
    }

    public int getProgressInPercent() {
        // Integer division rounds down, so 180 degrees gives 50 and 359 gives 99.
        return progress * 100 / 360;
    }

    public void setProgressInPercent(int percent) {
        // For example, 33% gives round(118.8) = 119 degrees, which reads back as 33%.
        setProgress(Math.round(percent * 360 / 100f));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // The bar takes the text colour too; the rim keeps its own colour.
        barPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width as well as the padding, so the stroke isn't clipped at the
        // edges.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (isSpinning) {
            // Angle 0 is at 3 o'clock, so subtracting 90 starts the arc from the top.
            canvas.drawArc(bounds, spinAngle - 90, 60, false, barPaint);
            spinAngle = (spinAngle + 8) % 360;
            // Moves 8 degrees every 16ms, so a full turn takes 45 frames. The loop ends at the
            // first draw after isSpinning turns false.
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the text vertically.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

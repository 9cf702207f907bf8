/*
 * Refits the text size whenever the text or the view's size changes, searching whole pixel sizes
 * between 8sp and the size set at construction. The search asks TextSizeCalculator, through
 * TextFitCallback, whether a size fits. That calculator reads this view's paint, layoutWidth and
 * line spacing fields, which adjustTextSize and setLineSpacing keep current.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text that shrinks, down to 8sp, until it fits its view; it never grows past the size it was
 * given.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Tells whether a text size fits: -1 when it fits the available space, 1 when it is too big.
     */
    interface TextFitCallback {
        int checkTextSize(int size, RectF available);
    }

    /**
     * A separate paint for measuring, so trial sizes don't change what is drawn.
     */
    final TextPaint paint;
    final RectF textBounds = new RectF();
    int layoutWidth;
    float lineSpacingMultiplier = 1.0f;
    float lineSpacingAdd = 0.0f;
    private final float maxTextSize;
    private final float minTextSize;
    private final TextFitCallback sizeTester = new TextSizeCalculator(this);

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint(getPaint());
        // The upper bound of the search. After shrinking, text can grow back to this size but
        // never beyond it.
        maxTextSize = getTextSize();
        // In pixels; for example, 8sp at a density of 2 is 16px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setLineSpacing(float add, float multiplier) {
        super.setLineSpacing(add, multiplier);
        lineSpacingMultiplier = multiplier;
        lineSpacingAdd = add;
    }

    /**
     * The largest size between the smallest and the given one that fits, by bisection.
     */
    private void adjustTextSize() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        // onTextChanged runs inside the TextView constructor before paint is assigned, and a view
        // not yet laid out has no width. Both cases skip the search.
        if (width <= 0 || height <= 0 || paint == null) {
            return;
        }
        layoutWidth = width;
        // Refreshed from the real paint so that typeface and style changes are measured.
        paint.set(getPaint());
        RectF available = new RectF(0, 0, width, height);
        int low = (int) minTextSize;
        int high = (int) maxTextSize;
        int best = low;
        while (low <= high) {
            // Keeps the last size that fits. From 16 to 48, if 32 fits and 40 doesn't, the search
            // narrows to 33 to 39. When nothing fits, the minimum is used.
            int middle = (low + high) >>> 1;
            if (sizeTester.checkTextSize(middle, available) < 0) {
                best = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        adjustTextSize();
    }
}

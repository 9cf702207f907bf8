package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps a TextView's text between minTextSize and maxTextSize (both in px), shrinking it until it
 * fits the view's width and line limit. While enabled it runs again on every text change and every
 * layout change.
 */
public class AutofitHelper {

    /**
     * The default minimum text size (sp)
     */
    private static final float DEFAULT_MIN_TEXT_SIZE = 8.0f;

    /**
     * The default precision
     */
    private static final float DEFAULT_PRECISION = .5f;

    private final TextView textView;

    private final TextPaint textPaint;

    /**
     * Listener instances are kept in fields so that setEnabled(false) can remove the same objects
     * it added.
     */
    private final TextWatcher textWatcher = new TextChangeWatcher();

    private final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    private ArrayList<OnSizeChangeListener> sizeListeners;

    /**
     * The size put back when fitting is disabled. It changes only through the constructor and
     * setTextSize, never through autofit.
     */
    private float originalTextSize;

    /**
     * The maximum number of lines
     */
    private int maxLines;

    /**
     * The minimum text size
     */
    private float minTextSize;

    /**
     * The maximum text size
     */
    private float maxTextSize;

    /**
     * Basically, the smaller the precision, the smaller the height of the jump
     */
    private float precision;

    /**
     * Indicates whether auto fit it enabled
     */
    private boolean enabled;

    /**
     * Indicates whether we are currently in the process of sizing the text
     */
    private boolean inSizing;

    /**
     * An interface that allows you to plug into the size change events
     */
    public interface OnSizeChangeListener {

        /**
         * Called when the autofithelper changes the size ot the text.
         *
         * @param textSize     The new text size
         * @param oldTextSize  The old text size
         */
        void onSizeChanged(float textSize, float oldTextSize);
    }

    /**
     * The text change listener
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Auto fit
            autofit();
        }
    }

    /**
     * The layout changed listener
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // Auto fit
            autofit();
        }
    }

    /**
     * Defaults: minTextSize is 8sp in px, so a scaledDensity of 2.0 gives 16 px. maxTextSize is
     * the view's current size in px. Precision is 0.5 px.
     */
    private AutofitHelper(TextView textView) {
        // Save a reference to the text view
        this.textView = textView;

        // Save a reference to the paint
        this.textPaint = new TextPaint();

        // Save the original text size
        setOriginalTextSize(textView.getTextSize());

        // Get the max lines
        this.maxLines = getMaxLines(textView);

        // Set the minimum text size
        float sp = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.minTextSize = sp * DEFAULT_MIN_TEXT_SIZE;
        this.maxTextSize = originalTextSize;
        this.precision = DEFAULT_PRECISION;
    }

    /**
     * Recursive bisection over [low, hi] in px. Each call halves the range, so hi = 40 and
     * precision 0.5 need about 7 halvings (40, 20, 10, 5, 2.5, 1.25, 0.625, 0.3125). The precision
     * stop is tested where the line count exceeds or equals maxLines. It leaves the paint
     * set to the last size tried.
     */
    private static float binarySearchTextSize(CharSequence text, TextPaint paint,
                                              float availableWidth, int maxLines, float low, float hi,
                                              float precision, DisplayMetrics displayMetrics) {

        float mid = (low + hi) / 2;
        int lineCount = 1;
        StaticLayout layout = null;
        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged, so the paint size is mid
        // pixels.
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics);
        paint.setTextSize(textSize);

        // With a single line no layout is built: lineCount stays 1 and only the measured width
        // decides.
        if (maxLines != 1) {
            // Wraps the text at availableWidth, so the line count reflects wrapping at this size.
            layout = new StaticLayout(text, paint, (int) availableWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // Too big, search lower
            if (hi - low < precision) {
                return low;
            }
            return binarySearchTextSize(text, paint, availableWidth, maxLines, low, mid, precision,
                    displayMetrics);

        } else if (lineCount < maxLines) {
            // Too small, search higher
            return binarySearchTextSize(text, paint, availableWidth, maxLines, mid, hi, precision,
                    displayMetrics);

        } else {

            // Measure the whole text if single line
            float maxWidth = -1;
            if (maxLines == 1) {
                maxWidth = paint.measureText(text, 0, text.length());
            } else {

                // Go through each line and keep the widest one
                for (int i = 0; i < lineCount; i++) {

                    // Get the width of the line
                    float lineWidth = layout.getLineWidth(i);
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                }
            }

            // Returns the lower end of the bracket, not mid.
            if (hi - low < precision) {
                // Found text size
                return low;

            } else if (maxWidth > availableWidth) {
                return binarySearchTextSize(text, paint, availableWidth, maxLines, low, mid,
                        precision, displayMetrics);

            } else if (maxWidth < availableWidth) {
                return binarySearchTextSize(text, paint, availableWidth, maxLines, mid, hi, precision,
                        displayMetrics);

            } else {
                // An exact width match returns mid at once.
                return mid;
            }
        }
    }

    /**
     * Returns the maximum number of lines for the text view
     *
     * @param textView The text view
     */
    private static int getMaxLines(TextView textView) {

        // The value available from the framework
        int maxLines = -1;

        // Get the single line property
        TransformationMethod method = textView.getTransformationMethod();
        boolean singleLine = method != null && method instanceof SingleLineTransformationMethod;

        // Check if it's single line
        if (singleLine) {
            maxLines = 1;

            // Try to get the max lines
        } else if (Build.VERSION.SDK_INT >= 16) {

            // Works for >= Jelly Bean
            maxLines = textView.getMaxLines();
        }

        // Gives 1 for single-line text and the framework value on API 16 and above; otherwise -1,
        // which makes sizeTextToFit return without resizing.
        return maxLines;
    }

    /**
     * Line count of the text wrapped at availableWidth with the paint set to textSize px. This
     * overwrites the paint's text size.
     */
    private static int getLineCount2(CharSequence text, TextPaint paint,
                                     float textSize, float availableWidth, DisplayMetrics displayMetrics) {

        float sizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics);
        paint.setTextSize(sizePx);
        StaticLayout layout = new StaticLayout(text,
                paint,
                (int) availableWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                true);
        return layout.getLineCount();

    }

    /**
     * Method used to resize the text
     *
     * @param textView     The text view
     * @param textPaint    The text view paint used to paint the text
     * @param minTextSize  The minimum text size
     * @param maxTextSize  The max text size
     * @param maxLines     The max number of lines
     * @param precision    The auto size precision (smaller = slower, more precise)
     */
    private static void sizeTextToFit(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {

        // Check for bad value
        if (maxLines <= 0 ||
                maxLines == Integer.MAX_VALUE) {
            // A limit of zero or less, or Integer.MAX_VALUE, leaves the text size untouched.
            return;
        }

        // Get the valid width
        int width = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();

        // Check the width
        if (width <= 0) {
            // Width is zero before the first layout pass; the layout listener calls autofit again
            // once the view has been laid out.
            return;
        }

        // Get the text
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        if (method != null) {
            // Measures the text as it will be drawn, for example after a single-line
            // transformation, rather than the raw text.
            text = method.getTransformation(text, textView);
        }

        // Get the context
        Context context = textView.getContext();

        // Get the resources
        Resources resources = Resources.getSystem();

        if (context != null) {
            resources = context.getResources();
        }

        // Get the display metrics
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Copy the text paint
        textPaint.set(textView.getPaint());

        // Set the max text size
        textPaint.setTextSize(maxTextSize);

        boolean needsResize = false;

        // Check the width for a single line
        if (maxLines == 1) {
            // A single line is first checked by width. If it fits, the wrapped line count is still
            // checked below.
            float textWidth = textPaint.measureText(text, 0, text.length());

            needsResize = textWidth > width;
        }

        // Check the line count
        if (!needsResize) {
            int lineCount = getLineCount2(text, textPaint, maxTextSize, width, displayMetrics);

            needsResize = lineCount > maxLines;
        }

        if (needsResize) {
            // Do a binary search on the correct size
            maxTextSize = binarySearchTextSize(text, textPaint, width, maxLines, 0, maxTextSize,
                    precision, displayMetrics);
        }

        // Check the min text size
        if (maxTextSize < minTextSize) {
            // The floor wins over fitting: below minTextSize the text is set to the minimum even
            // if it then overflows.
            maxTextSize = minTextSize;
        }

        // Set the text size
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Fits the text and notifies listeners. inSizing brackets the resize so that setTextSize on
     * this helper returns early while the helper itself changes the size.
     */
    private void autofit() {

        // Get the original text size
        float origSize = textView.getTextSize();
        // Size the text to fit
        inSizing = true;
        sizeTextToFit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        inSizing = false;

        // Get the new text size
        float newSize = textView.getTextSize();
        // Check the new size
        if (newSize != origSize) {
            // Listeners hear only about real changes, with both sizes in px.
            notifySizeChanged(newSize, origSize);
        }
    }

    private void notifySizeChanged(float newSize, float oldSize) {

        // Check the listeners
        if (sizeListeners == null) {
            return;
        }

        // Notify anyone who's listening
        for (OnSizeChangeListener sizeListener : sizeListeners) {
            sizeListener.onSizeChanged(newSize, oldSize);
        }
    }

    /**
     * Refits only when the value actually changes. This also happens while the helper is disabled.
     */
    private void applyMinTextSize(float minTextSize) {

        // Check the minimum text size
        if (minTextSize != this.minTextSize) {

            // Set the min text size
            this.minTextSize = minTextSize;

            // Autofit
            autofit();
        }
    }

    private void applyMaxTextSize(float maxTextSize) {

        // Check the maximum text size
        if (maxTextSize != this.maxTextSize) {

            // Set the max text size
            this.maxTextSize = maxTextSize;

            // Autofit
            autofit();
        }
    }

    /**
     * Only stores the value; it triggers no refit.
     */
    private void setOriginalTextSize(float originalSize) {
        if (this.originalTextSize != originalSize) {
            this.originalTextSize = originalSize;
        }
    }

    /**
     * Returns the autofit precision
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * @param precision How precise the auto sizer should work (bigger numbers mean faster
     *                  autosize, less precision)
     */
    public AutofitHelper setPrecision(float precision) {

        // Check the precision
        if (this.precision != precision) {

            // Set the precision
            this.precision = precision;

            // Autofit
            autofit();
        }

        return this;
    }

    /**
     * @param maxLines Overrides the max lines limit for auto sizing
     */
    public AutofitHelper setMaxLines(int maxLines) {

        // Check the max lines
        if (this.maxLines != maxLines) {

            // Set the max lines
            this.maxLines = maxLines;

            // Autofit
            autofit();
        }

        return this;
    }

    /**
     * @param minTextSize The lower bound for the text size that this class will reduce to fit the
     *                    text
     * @param unit        The unit of the text size
     */
    public AutofitHelper setMinTextSize(int unit, float minTextSize) {

        // Get the context
        Context context = textView.getContext();

        // Get the resources
        Resources resources = Resources.getSystem();

        if (context != null) {
            resources = context.getResources();
        }

        // Converts from the given unit to px, using the system resources when the view has no
        // context.
        float minSize = TypedValue.applyDimension(unit, minTextSize,
                resources.getDisplayMetrics());

        applyMinTextSize(minSize);

        return this;
    }

    /**
     * @param listener The listener that will be called when the text size changes
     */
    public AutofitHelper addSizeChangeListener(OnSizeChangeListener listener) {

        // Check the size listeners
        if (sizeListeners == null) {
            // Created lazily; until the first listener is added, notifySizeChanged returns at
            // once.
            sizeListeners = new ArrayList<>();
        }

        // Add the listener
        sizeListeners.add(listener);

        return this;
    }

    /**
     * @param enabled Whether to enable the auto size feature
     */
    public AutofitHelper setEnabled(boolean enabled) {

        // Check if it's changed
        if (this.enabled != enabled) {

            // Set enabled
            this.enabled = enabled;

            // Check if enabled
            if (enabled) {

                // Add the text change listener
                textView.addTextChangedListener(textWatcher);

                // Add the layout change listener
                textView.addOnLayoutChangeListener(layoutChangeListener);

                // Size the text
                autofit();

            } else {

                // Remove the text change listener
                textView.removeTextChangedListener(textWatcher);

                // Remove the layout change listener
                textView.removeOnLayoutChangeListener(layoutChangeListener);

                // Reset the text size
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * @return The instance of this class
     * @see #setMinTextSize(int, float)
     */
    public AutofitHelper setMinTextSizeSp(float minTextSize) {
        return this.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    /**
     * @param maxTextSize The upper bound for the text size that this class will set to fit the
     *                    text
     * @param unit        The unit of the text size
     */
    public AutofitHelper setMaxTextSize(int unit, float maxTextSize) {

        // Get the context
        Context context = textView.getContext();

        // Get the resources
        Resources resources = Resources.getSystem();

        if (context != null) {
            resources = context.getResources();
        }

        float maxSize = TypedValue.applyDimension(unit, maxTextSize,
                resources.getDisplayMetrics());

        applyMaxTextSize(maxSize);

        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * @return The instance of this class
     * @see #setMaxTextSize(int, float)
     */
    public AutofitHelper setMaxTextSizeSp(float maxTextSize) {
        return this.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    /**
     * Set the original text size to scale by
     *
     * @param unit The unit the text size
     * @param size The text size
     */
    public void setTextSize(int unit, float size) {

        // Check if we are resizing
        if (inSizing) {
            // Ignored while autofit is applying its own fitted size, so that size never replaces
            // originalTextSize.
            return;
        }

        // Get the context
        Context context = textView.getContext();

        // Get the resources
        Resources resources = Resources.getSystem();

        if (context != null) {
            resources = context.getResources();
        }

        float originalSize = TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics());

        // Updates only the size restored on disable; it neither refits nor changes maxTextSize.
        setOriginalTextSize(originalSize);
    }

    /**
     * Creates a new instance of the {@code AutofitHelper} class for the provided
     * {@code textView}
     *
     * @param view  The text view to enable size to fit
     * @param set   The attributes to read (optional)
     * @param defStyle   The default style to apply to this view. If 0, no style
     *                   will be applied (beyond what is included in the theme). This may either be an
     *                   attribute resource, whose value will be retrieved from the current theme, or an
     *                   explicit style resource.
     */
    public static AutofitHelper create(TextView view, AttributeSet set, int defStyle) {

        // Create the helper
        AutofitHelper helper = new AutofitHelper(view);

        // Check the attribute set
        // Default is enabled
        boolean enabled = true;

        // The styled array is read by position: 0 is the minimum size, 1 the precision, 2 the
        // enabled flag. The (int) cast truncates the default, so 8sp at scaledDensity 1.33 gives
        // 10 px rather than 10.64. setMinTextSize and setPrecision each refit immediately.
        if (set != null) {

            // Get the context
            Context context = view.getContext();

            // Get the default min text size
            int minTextSize = (int) helper.getMinTextSize();

            // Get the default precision
            float precision = helper.getPrecision();

            // Load the styled attributes
            TypedArray array = context.obtainStyledAttributes(set,
                    com.pelrotia.app.francais4e.R.styleable.AutofitTextView, defStyle, 0);

            // Get the enabled property
            enabled = array.getBoolean(2, enabled);

            // Get the min text size
            minTextSize = array.getDimensionPixelSize(0, minTextSize);

            // Get the precision
            precision = array.getFloat(1, precision);

            // Recycle the array
            array.recycle();

            // Set the min text size (already in pixels)
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);

            // Set the precision
            helper.setPrecision(precision);
        }

        // Set enabled regardless if the properties were set.
        // If they were, this will resize the text
        helper.setEnabled(enabled);

        // The enabled field starts false. setEnabled(true) therefore attaches the listeners and
        // fits, while false changes nothing and does not reset the size.
        return helper;
    }
}

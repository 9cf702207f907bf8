/*
 * Applies the typeface that FontManager.getDefaultTypeface returns whenever this view is inflated
 * from layout, and keeps the platform default when that call returns null.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.dialog.FontManager;

/**
 * A text in the app's title font.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FontManager.getDefaultTypeface() != null) {
            setTypeface(FontManager.getDefaultTypeface());
        }
    }
}

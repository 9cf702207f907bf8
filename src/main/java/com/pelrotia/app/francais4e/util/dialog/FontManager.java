/*
 * Holds one app-wide typeface, loaded once from the asset path named by the fontFile string, and
 * applies it to a set of views. loadFont must run before applyTypeface, which does nothing while
 * no typeface is loaded.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;

import java.util.ArrayList;
import java.util.Collection;

public class FontManager {
    private static Typeface defaultTypeface;
    /**
     * Kept by reference as given, so views added to the caller's collection later are also styled.
     */
    private Collection<View> views;

    public FontManager() {
        views = new ArrayList<>();
    }

    public FontManager(Collection<View> views) {
        this.views = views;
    }

    /**
     * Reads assets only on the first call; later calls keep the loaded typeface even if the
     * context differs.
     */
    public static void loadFont(Context context) {
        if(getDefaultTypeface() == null) {
            String fontPath = context.getString(R.string.fontFile);
            setDefaultTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }
    }

    public static void setDefaultTypeface(Typeface typeface) {
        defaultTypeface = typeface;
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public void applyTypeface() {
        if(defaultTypeface != null) {
            for (View view : views) {
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(defaultTypeface);
                } else if (view instanceof Button) {
                    ((Button) view).setTypeface(defaultTypeface);
                }
            }
        }
    }
}

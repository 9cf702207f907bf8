/*
 * A ButtonColorFilter that adds nothing beyond passing its constructor arguments through.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TitleButton extends ButtonColorFilter {

    public TitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

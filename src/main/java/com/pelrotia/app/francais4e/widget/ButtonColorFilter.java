/*
 * A button whose background darkens while it is touched, by multiplying its colours with a grey.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.pelrotia.app.francais4e.R;

public class ButtonColorFilter extends Button {

    public ButtonColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Greys the background while pressed, then clears the filter on UP or CANCEL. Super still
     * handles the click.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBackground() != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Multiply keeps the background's shape and only darkens its colours. A finger
                    // sliding off keeps the tint until UP or CANCEL arrives.
                    getBackground().setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getBackground().clearColorFilter();
                    break;
            }
        }
        // Without a background no tint is applied, but the touch is still passed on.
        return super.onTouchEvent(event);
    }
}

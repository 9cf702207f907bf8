/*
 * Toggle button that darkens its background while pressed by multiplying it with the
 * calculator_grey color, and clears that filter on release or cancel.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.pelrotia.app.francais4e.R;

public class ToggleButtonColorFilter extends ToggleButton {

    public ToggleButtonColorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                int color = getResources().getColor(R.color.calculator_grey);
                getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                getBackground().clearColorFilter();
                break;
            }
        }

        // The event is always passed on to ToggleButton, so normal toggling and click handling
        // still happen, and its result is returned.
        return super.onTouchEvent(event);
    }
}

/*
 * Touch listener that consumes every touch while the exercise fragment's lessonHidden flag is set
 * and passes touches through otherwise. The flag is read on each event, so changes take effect
 * immediately.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener
{
    final ExerciseFragment owner;

    TouchBlockListener(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (this.owner.lessonHidden)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}

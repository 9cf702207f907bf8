/*
 * Key listener that returns true for every key event, so any view it is set on consumes all key
 * presses.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.KeyEvent;
import android.view.View;

class KeyBlockListener implements View.OnKeyListener
{
    final ExerciseFragment owner;

    KeyBlockListener(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        return true;
    }
}

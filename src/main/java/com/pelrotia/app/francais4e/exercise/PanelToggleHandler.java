/*
 * Swipe handler for the exercise panel. A right swipe restarts with true outside timed mode, and a
 * left swipe restarts with false in timed mode, each with a click sound.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.SwipeTouchListener;

class PanelToggleHandler extends SwipeTouchListener
{
    final ExerciseFragment owner;

    PanelToggleHandler(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onSwipeUp()
    {
        // Every direction returns true, even when no action is taken.
        return true;
    }

    @Override
    public boolean onSwipeRight()
    {
        if (! this.owner.timedMode)
        {
            SoundPlayer.playSound(this.owner.getActivity(), R.raw.click);
            this.owner.restartExercise(true);
        }

        return true;
    }

    @Override
    public boolean onSwipeLeft()
    {
        if (this.owner.timedMode)
        {
            SoundPlayer.playSound(this.owner.getActivity(), R.raw.click);
            this.owner.restartExercise(false);
        }

        return true;
    }

    @Override
    public boolean onSwipeDown()
    {
        return true;
    }
}

/*
 * Click handler that restarts the exercise, passing true, only outside timed mode while the
 * question counter is visible and the ticker is invisible; other taps do nothing.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class PanelTapListener implements View.OnClickListener
{
    final ExerciseFragment owner;

    PanelTapListener(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        if (! this.owner.timedMode &&
                this.owner.questionCounter.getVisibility() == View.VISIBLE &&
                this.owner.ticker.getVisibility() == View.INVISIBLE)
        {
            this.owner.restartExercise(true);
        }
    }
}

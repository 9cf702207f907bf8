/*
 * Runnable that shows the owner's saved score as an award on its image view, then starts the
 * countdown in timed mode or stops it otherwise.
 */
package com.pelrotia.app.francais4e.exercise;

class DelayedPanelUpdate implements Runnable
{
    final ExerciseFragment owner;

    DelayedPanelUpdate(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.imageView.showAward(owner.savedScore, false);
        if (!owner.timedMode)
        {
            owner.stopCountdown();
            return;
        }
        owner.startCountdown();
    }
}

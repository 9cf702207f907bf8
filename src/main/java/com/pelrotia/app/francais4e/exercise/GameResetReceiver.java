/*
 * Broadcast receiver that calls toggleCalculator on its exercise fragment for every broadcast it
 * receives, ignoring the intent's contents.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GameResetReceiver extends BroadcastReceiver
{
    final ExerciseFragment owner;

    GameResetReceiver(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        owner.toggleCalculator();
    }
}

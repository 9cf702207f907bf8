package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives simply calls toggleBlackboard on the owner.
 */
class ReloadReceiver extends BroadcastReceiver
{
    final ExerciseFragment owner;

    ReloadReceiver(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        owner.toggleBlackboard();
    }
}

/*
 * Handles a power-up broadcast for a countdown view. It reads the serialized power-up type from
 * the extras, shows the type's name in a label that grows and fades over a transparent frame,
 * notifies the view's listener if one is set, and hides the view one second later.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

class CountDownReceiver extends BroadcastReceiver {
    final CountDownView view;

    CountDownReceiver(CountDownView view) {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Requires the intent to have extras holding a serialized PowerUp under "type".
        Bundle bundle = intent.getExtras();
        PowerUpManager.PowerUp type = (PowerUpManager.PowerUp) bundle.getSerializable("type");

        String name = PowerUpManager.getName(this.view.getContext(), type);
        this.view.setSize(-1);
        this.view.setFrameDrawable( this.view.getResources().getDrawable(R.drawable.theme_transparent) );
        // The label scales from 1 to 2 and fades to zero over 1.5 seconds, but the view is hidden
        // after 1 second.
        this.view.animateLabel(1.0f, 2.0f, name).alpha(0.0f).setDuration(1500).start();

        if (this.view.listener != null) {
            this.view.listener.onCountDownEvent(this.view, type);
        }
        this.view.handler.postDelayed(new HideCountDownRunnable(this), 1000);
    }
}

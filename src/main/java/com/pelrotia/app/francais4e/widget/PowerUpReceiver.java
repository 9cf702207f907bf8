package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that disables the buttons of the power-ups layout
 */
class PowerUpReceiver extends BroadcastReceiver {
    final PowerUpsLayout layout;

    PowerUpReceiver(final PowerUpsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any received broadcast disables the buttons; the intent's contents are not read.
        layout.disableButtons();
    }
}

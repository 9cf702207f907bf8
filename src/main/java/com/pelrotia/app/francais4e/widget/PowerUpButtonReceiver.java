/*
 * Broadcast receiver that makes its PowerUpButton redraw its background each time a broadcast
 * arrives, whatever the intent contains.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local broadcast receiver that refreshes the power-up button
 */
class PowerUpButtonReceiver extends BroadcastReceiver {
    final PowerUpButton button;

    PowerUpButtonReceiver(final PowerUpButton button) {
        this.button = button;
    }

    @Override
    public void onReceive(Context pContext, Intent intent) {

        button.updateBackground();
    }
}

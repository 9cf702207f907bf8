/*
 * Hides the countdown view of its receiver; CountDownReceiver posts it one second after showing a
 * power-up name.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

class HideCountDownRunnable implements Runnable {
    final CountDownReceiver receiver;

    HideCountDownRunnable(CountDownReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.view.setVisibility(View.INVISIBLE);
    }
}

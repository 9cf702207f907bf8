/*
 * Text view that cycles through the WAITING_MESSAGES strings on a Handler bound to the creating
 * thread's looper. start begins the cycle with SplashMessageRotator, and stop cancels it.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.francais4e.R;

public class SplashWaitingMessage extends ResourceTextView {
    static final int[] WAITING_MESSAGES = new int[]{
            R.string.itooch_waiting0,
            R.string.itooch_waiting1,
            R.string.itooch_waiting2,
            R.string.itooch_waiting3,
            R.string.itooch_waiting4,
            R.string.itooch_waiting5,
            R.string.itooch_waiting6,
            R.string.itooch_waiting7,
            R.string.itooch_waiting8,
            R.string.itooch_waiting9,
            R.string.itooch_waiting10,
            R.string.itooch_waiting11,
            R.string.itooch_waiting12,
            R.string.itooch_waiting13,
            R.string.itooch_waiting14,
    };
    final Handler handler = new Handler();
    private final Runnable cycleTask = new SplashMessageRotator(this);

    public SplashWaitingMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Clearing first keeps repeated start calls from running two cycles at once.
        stop();
        handler.post(cycleTask);
    }

    public void stop() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}

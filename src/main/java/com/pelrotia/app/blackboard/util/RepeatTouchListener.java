/*
 * Turns a held press into repeated clicks. ACTION_DOWN clicks once at once and posts a runnable on
 * the main looper that clicks again and reposts itself, until ACTION_UP or ACTION_CANCEL removes
 * it. With 400 and 100 ms, for example, a press held for 650 ms clicks at 0, 400, 500 and 600 ms.
 */
package com.pelrotia.app.blackboard.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks a view as it is pressed, then again and again while it stays pressed: after the first
 * delay, then at each repeat delay (in milliseconds).
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final int initialDelay;
    private final int repeatDelay;
    private final View.OnClickListener clickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The view of the last ACTION_DOWN; the repeated clicks go to it, so one listener can serve
     * several buttons.
     */
    private View pressed;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            clickListener.onClick(pressed);
            handler.postDelayed(this, repeatDelay);
        }
    };

    public RepeatTouchListener(int initialDelay, int repeatDelay, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.repeatDelay = repeatDelay;
        this.clickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = view;
                // Drops a repeat still queued from an earlier press, so two presses never run two
                // chains at once.
                handler.removeCallbacks(repeat);
                clickListener.onClick(view);
                handler.postDelayed(repeat, initialDelay);
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
            default:
                return false;
        }
    }
}

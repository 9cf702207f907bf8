/*
 * Counts down a duration in one-second steps and shows the time left as m:ss. start resets the
 * count and posts a tick that reschedules itself each second. When the elapsed time reaches the
 * duration, the timer stops, plays a timeout sound and broadcasts TIMER_DID_END. While paused is
 * set, ticks keep rescheduling without counting. INTERSTITIAL_TOGGLE is received while the view is
 * attached.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.francais4e.util.BroadcastHelper.PowerEvent;
import com.pelrotia.app.francais4e.util.SoundPlayer;

import java.util.concurrent.TimeUnit;

public class TimerView extends TitleTextView {
    private final TickRunnable tickTask = new TickRunnable();
    private final Handler handler = new Handler();
    private final BroadcastReceiver interstitialReceiver = new TimerDisplayReceiver(this);
    private int durationMs;
    private int elapsedMs;
    boolean paused = false;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String formatTime(int millis) {
        long hms = millis;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(hms);
        // For example, 65000 ms gives 1 minute and 5 seconds, shown as 1:05. A negative remainder
        // such as -500 ms shows 0:00.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(hms) - TimeUnit.MINUTES.toSeconds(minutes);
        if (seconds < 10) {
            return minutes + ":" + "0" + (seconds < 0 ? "0" : seconds);
        }
        return minutes + ":" + Long.toString(seconds);
    }

    private void onTimeUp() {
        stopTimer();
        SoundPlayer.playSound(getContext(), R.raw.timeout);
        BroadcastHelper.sendBroadcast2(getContext(), AppEvent.TIMER_DID_END);
    }

    private void setActiveColor() {
        setTextColor(getResources().getColor(R.color.white));
    }

    private String getRemainingString() {
        return formatTime(getRemainingTime());
    }

    public void stopTimer() {
        handler.removeCallbacksAndMessages(null);
    }

    public void start(int millis) {
        durationMs = millis;
        elapsedMs = 0;
        stopTimer();
        showTime(durationMs);
        // The first tick runs right away and already counts one second, so start(30000) shows 0:30
        // and then 0:29 almost at once.
        handler.post(tickTask);
    }

    public void setInactiveColor() {
        setTextColor(getResources().getColor(R.color.gray));
    }

    public void showTime(int millis) {
        setActiveColor();
        setText(formatTime(millis));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.registerReceiver2(getContext(), PowerEvent.INTERSTITIAL_TOGGLE, interstitialReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregisterReceiver2(getContext(), interstitialReceiver);
    }

    public int getDuration() {
        return durationMs;
    }

    public int getRemainingTime() {
        // Can go negative when the last tick overshoots a duration that is not a multiple of 1000.
        return (durationMs - elapsedMs);
    }

    public void setDuration(int durationMs) {
        // Changes only the total; the elapsed time and any running tick are left as they are.
        this.durationMs = durationMs;
    }

    private class TickRunnable implements Runnable {

        @Override
        public void run() {
            if (!paused) {
                elapsedMs += 1000;
                setText(getRemainingString());
                // Ends once the elapsed time reaches or passes the duration, so a duration that is
                // not a multiple of 1000 also ends.
                if (elapsedMs >= durationMs) {
                    onTimeUp();
                    return;
                }
            }
            // Reposts while paused too, so the loop survives a pause and resumes counting once
            // paused is cleared.
            handler.postDelayed(TickRunnable.this, 1000);
        }
    }
}

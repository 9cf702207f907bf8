/*
 * Shows a shrinking 3, 2, 1 on the main thread, then hides itself and tells its delegate. The same
 * view also shows power-up names through CountDownReceiver. Each step is a CountDownRunnable
 * posted to this view's own handler, so cancel and detaching drop every pending step at once.
 * Before each digit, setSize and setFrameDrawable restore the count-down look, so any size or
 * background set in between is undone.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;

import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

/**
 * The 3, 2, 1 before a timed test, and the name of a power-up as it is used.
 */
public class CountDownView extends TitleTextView {

    /**
     * Told when the count-down is over, and when a power-up is used.
     */
    public interface CountDownDelegate {
        void onCountDownReset(CountDownView countDownView);

        void onCountDownEvent(CountDownView countDownView, PowerUpManager.PowerUp powerUp);
    }

    /**
     * Uses the main looper, so steps run on the UI thread whichever thread calls start.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    CountDownDelegate listener;
    private final float digitSize;
    private final Drawable frame;
    private final CountDownReceiver powerReceiver = new CountDownReceiver(this);
    private int count;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured in pixels at construction, before any other size is set.
        digitSize = getTextSize();
        frame = getBackground();
    }

    public void setOnCountDownDelegate(CountDownDelegate delegate) {
        this.listener = delegate;
    }

    /**
     * The text size in sp, or the count-down's own size when negative.
     */
    void setSize(int size) {
        if (size < 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, digitSize);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    void setFrameDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /**
     * Shows the label at the first scale and starts growing it to the second.
     */
    ViewPropertyAnimator animateLabel(float fromScale, float toScale, String label) {
        // A running animation is cancelled first so the new label doesn't inherit its scale or
        // alpha. The caller sets the duration and starts the returned animator.
        animate().cancel();
        setText(label);
        setAlpha(1f);
        setScaleX(fromScale);
        setScaleY(fromScale);
        setVisibility(VISIBLE);
        return animate().scaleX(toScale).scaleY(toScale);
    }

    /**
     * Starts the count-down: from 3 in a timed test, at once otherwise.
     */
    public void start(boolean timed) {
        // Any count already running is stopped first, so calling start twice never runs two
        // counts.
        cancel();
        count = timed ? 3 : 0;
        handler.post(new CountDownRunnable(this));
    }

    /**
     * One step: the next number each second, and at zero the delegate is told.
     */
    void countDown() {
        if (count > 0) {
            setSize(-1);
            setFrameDrawable(frame);
            // Each digit shrinks for 900ms, within the 1000ms step. A timed count shows "3", "2"
            // and "1" one second apart, then the fourth step hides the view and tells the
            // delegate. An untimed count does that on its first step.
            animateLabel(1.0f, 0.5f, String.valueOf(count)).setDuration(900).start();
            count--;
            handler.postDelayed(new CountDownRunnable(this), 1000);
        } else {
            setVisibility(INVISIBLE);
            if (listener != null) {
                listener.onCountDownReset(this);
            }
        }
    }

    public void cancel() {
        // A null token removes every callback and message of this view's own handler, and only
        // those.
        handler.removeCallbacksAndMessages(null);
        animate().cancel();
        // Invisible rather than gone, so the layout keeps its space.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.registerReceiver2(getContext(), BroadcastHelper.PowerEvent.POWER_ACTIVATED, powerReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        BroadcastHelper.unregisterReceiver2(getContext(), powerReceiver);
        // Pending steps are dropped so that none runs on a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}

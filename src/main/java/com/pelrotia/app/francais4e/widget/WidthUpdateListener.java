package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Applies the animated value to the position or the height of the power-ups layout
 */
class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * In horizontal mode the value moves the layout's x position; otherwise it sets the layout's
     * height.
     */
    final PowerUpsLayout layout;
    final int targetValue;

    WidthUpdateListener(final PowerUpsLayout layout, final int targetValue) {
        this.layout = layout;
        this.targetValue = targetValue;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The animator must produce Integer values (ValueAnimator.ofInt); float values would throw
        // here.
        final int newValue = (int)animation.getAnimatedValue();

        final ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (layout.horizontal) {
            // Example: a value of 0 puts the layout exactly at targetX, and larger values move it
            // left.
            layout.setX(layout.targetX - newValue);
        } else {
            lp.height = newValue;
        }
        layout.setLayoutParams(lp);

        // This is an exact match, so the spring is set only if the final frame delivers
        // targetValue. A target of 0 drives the spring to 1, and any other target drives it to 0.
        if (newValue == targetValue) {
            // once the target is reached, set the end value of the spring
            layout.scaleSpring.setEndValue(targetValue == 0 ? 1 : 0);
        }
    }
}

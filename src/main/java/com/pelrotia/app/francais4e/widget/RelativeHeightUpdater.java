/*
 * On every animation frame it copies the animator's current value into the layout's height and
 * reapplies the params, which requests a new layout; the animator must produce Integer values or
 * the cast fails.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class RelativeHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

    final ExpandableRelativeLayout layout;

    RelativeHeightUpdater(ExpandableRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int height = (int) animation.getAnimatedValue();
        final ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }
}

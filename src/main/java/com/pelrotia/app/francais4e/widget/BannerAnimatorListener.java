/*
 * Applies each animation frame's integer value to the height or the width of the expandable
 * banner's layout params, as chosen by the Dimension given at construction, so one ValueAnimator
 * can grow or shrink that layout along one axis.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class BannerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandableBannerLinearLayout layout;
    final ExpandableBannerLinearLayout.Dimension property;

    BannerAnimatorListener(ExpandableBannerLinearLayout layout, ExpandableBannerLinearLayout.Dimension property) {
        this.layout     = layout;
        this.property   = property;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast assumes the animator produces integers, as ValueAnimator.ofInt does; a float
        // animator would throw ClassCastException here.
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = this.layout.getLayoutParams();

        switch (this.property) {
            case HEIGHT:
                layoutParams.height = value;
                break;
            case WIDTH:
                layoutParams.width = value;
                break;
        }

        // Setting the params again is what requests a new layout; changing the field alone would
        // not resize the view.
        this.layout.setLayoutParams(layoutParams);
    }
}

/*
 * Listener for ExpandableLinearLayout's collapse animation. When the animation ends the layout is
 * set to GONE, so it stops taking space; a cancelled animation also hides it, since Android calls
 * onAnimationEnd after onAnimationCancel.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.Animator;
import android.view.View;

class LinearCollapseListener implements Animator.AnimatorListener {

    final ExpandableLinearLayout layout;

    LinearCollapseListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        /* do nothing */
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        /* do nothing */
    }

    @Override
    public void onAnimationStart(Animator animation) {
        /* do nothing */
    }
}

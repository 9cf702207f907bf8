/*
 * One-shot pre-draw hook for ExpandableRelativeLayout. It removes itself so it runs only once,
 * hides the layout, measures its natural size with both dimensions unconstrained, and stores in
 * the layout an animator running from 0 to that measured height.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class RelativePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ExpandableRelativeLayout layout;

    RelativePreDrawListener(ExpandableRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        layout.setVisibility(View.GONE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        layout.animator = layout.createAnimator(0, layout.getMeasuredHeight());
        // Returning true lets the current frame go on drawing.
        return true;
    }
}

/*
 * One-shot pre-draw hook that hides the expandable layout, measures it with no width or height
 * limit, and then lets the layout prepare its animator from the measured size.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ExpandableLinearLayout layout;

    LayoutPreDrawListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        // Measure once without constraints, then set up the animator
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
        this.layout.setVisibility(View.GONE);

        // UNSPECIFIED with a size of 0 lets the layout report its full natural size in each
        // direction.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        this.layout.measure(widthSpec, heightSpec);
        this.layout.prepareAnimator();
        // Returning true lets the current draw pass go ahead.
        return true;
    }
}

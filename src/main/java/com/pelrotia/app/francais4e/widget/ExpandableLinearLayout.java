/*
 * A linear layout whose visibility is its expanded state; it animates its height up from 0 to open
 * and down to 0 to close. expand starts the stored animator, which within this class only
 * prepareAnimator assigns, so that must run first. A pre-draw listener is registered each time the
 * layout is attached.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

  ValueAnimator animator;

  public ExpandableLinearLayout(final Context context, final AttributeSet attrSet) {
    super(context, attrSet);
  }

  protected ValueAnimator createAnimator(int start, int end) {
    final ValueAnimator animator = ValueAnimator.ofInt(start, end);
    animator.addUpdateListener(new LinearHeightUpdater(this));
    return animator;
  }

  protected void prepareAnimator() {
    // Targets the measured height, so the view must have been measured for the animation to grow
    // beyond 0.
    animator = createAnimator(0, this.getMeasuredHeight());
  }

  public void expandWithListener(ValueAnimator.AnimatorUpdateListener updater) {
    setVisibility(View.VISIBLE);
    if (updater != null) {
      // The extra listener is added to the shared animator and stays on it for later starts.
      animator.addUpdateListener(updater);
    }
    animator.start();
  }

  public boolean isExpanded() {
    return getVisibility() == View.VISIBLE;
  }

  public void toggle() {
    if (!isExpanded()) {
      expand();
    } else {
      collapse();
    }
  }

  public void expand() {
    expandWithListener(null);
  }

  /**
   * Starts from the current laid-out height; does nothing when the layout is not visible.
   */
  public void collapse() {
    if (isExpanded()) {
      final ValueAnimator finalAnimator = getCollapseAnimator();
      finalAnimator.addListener(new LinearCollapseListener(this));
      finalAnimator.start();
    }
  }

  protected ValueAnimator getCollapseAnimator() {
    return createAnimator(this.getHeight(), 0);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(this));
  }

}

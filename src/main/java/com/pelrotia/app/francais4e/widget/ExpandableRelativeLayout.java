/*
 * A relative layout that animates its height: expand makes it visible and starts the
 * package-private animator, which must already hold an animator; collapse builds a fresh animator
 * down to 0. A pre-draw listener is registered each time the layout is attached.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
  ValueAnimator animator;

  public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  final ValueAnimator createAnimator(int start, int end) {
    ValueAnimator animator = ValueAnimator.ofInt(start, end);
    animator.addUpdateListener(new RelativeHeightUpdater(this));
    return animator;
  }

  public void toggle() {
    // Only GONE counts as closed, so an INVISIBLE layout is collapsed rather than expanded.
    if (getVisibility() == View.GONE) {
      expand();
    } else {
      collapse();
    }
  }

  public void expand() {
    setVisibility(View.VISIBLE);
    animator.start();
  }

  /**
   * Does not check the current state, and animates from whatever height is laid out.
   */
  public void collapse() {
    final ValueAnimator anim = createAnimator(getHeight(), 0);
    anim.addListener(new RelativeCollapseListener(this));
    anim.start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnPreDrawListener(new RelativePreDrawListener(this));
  }
}

/*
 * A black banner that animates its width and height between its first measured size and a size
 * taken from styled attributes, which defaults to the screen size. toggle flips the expanded flag
 * and runs one direction or the other. The height animator's listener sets the animating flag,
 * which blocks new runs while it is set; on end it sends an app broadcast for the new state.
 * Calling setClickable(false) makes the layout take every touch from its children.
 */
package com.pelrotia.app.francais4e.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

public class ExpandableBannerLinearLayout extends LinearLayout implements ValueAnimator.AnimatorListener {
  private final int collapsedHeight;
  private final int collapsedWidth;
  private final Point screenSize;
  private int expandedHeight;
  private int expandedWidth;
  private boolean touchIntercepted = false;
  private boolean expanded = false;
  private boolean animating = false;
  private ValueAnimator heightAnimator;
  private ValueAnimator widthAnimator;

  public ExpandableBannerLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (context instanceof Activity) {
      // Screen size is known only for an Activity context; otherwise the defaults below are zero.
      screenSize = ScreenUtils.getScreenSize((Activity) context);
    } else {
      screenSize = new Point();
    }
    setBackgroundColor(context.getResources().getColor(R.color.black));
    final TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.ExpandableBannerLinearLayout);
    // Reads the first and second attributes of the styleable in declared order, falling back to
    // screen height and width.
    this.collapsedHeight = styleAttrs.getDimensionPixelSize(0, screenSize.y);
    this.collapsedWidth = styleAttrs.getDimensionPixelSize(1, screenSize.x);
    styleAttrs.recycle();
  }

  private ValueAnimator createAnimator(int start, int end, Dimension dimension) {
    ValueAnimator animator = ValueAnimator.ofInt(start, end);
    animator.addUpdateListener(new BannerAnimatorListener(this, dimension));
    return animator;
  }

  private void expand() {
    if (!animating) {
      // The measured size is recorded only on the first run and reused afterwards, so later
      // content size changes are not picked up.
      expandedHeight = expandedHeight == 0 ? this.getMeasuredHeight() : expandedHeight;
      expandedWidth = expandedWidth == 0 ? this.getMeasuredWidth() : expandedWidth;
      heightAnimator = createAnimator(expandedHeight, collapsedHeight, Dimension.HEIGHT);
      // Only the height animator reports start and end; the width animator runs beside it with the
      // same default duration.
      heightAnimator.addListener(this);
      heightAnimator.start();
      widthAnimator = createAnimator(expandedWidth, collapsedWidth, Dimension.WIDTH);
      widthAnimator.start();
    }
  }

  /**
   * Before any expand the recorded sizes are still zero, so this would animate both dimensions
   * down to zero.
   */
  public void collapse() {
    if (!animating) {
      heightAnimator = createAnimator(collapsedHeight, expandedHeight, Dimension.HEIGHT);
      heightAnimator.addListener(this);
      heightAnimator.start();
      widthAnimator = createAnimator(collapsedWidth, expandedWidth, Dimension.WIDTH);
      widthAnimator.start();
    }
  }

  /**
   * Unqualified LayoutParams here is LinearLayout's, and FrameLayout is this package's subclass,
   * whose nested type is the platform FrameLayout's; other params types give 0.
   */
  private int getMarginBottom() {
    final ViewGroup.LayoutParams params = getLayoutParams();
    if (params instanceof RelativeLayout.LayoutParams) {
      return ((RelativeLayout.LayoutParams) params).bottomMargin;
    }
    if (params instanceof LayoutParams) {
      return ((LayoutParams) params).bottomMargin;
    }
    if (params instanceof FrameLayout.LayoutParams) {
      return ((FrameLayout.LayoutParams) params).bottomMargin;
    }
    return 0;
  }

  private int getMarginTop() {
    final ViewGroup.LayoutParams params = getLayoutParams();
    if (params instanceof RelativeLayout.LayoutParams) {
      return ((RelativeLayout.LayoutParams) params).topMargin;
    }
    if (params instanceof LayoutParams) {
      return ((LayoutParams) params).topMargin;
    }
    if (params instanceof FrameLayout.LayoutParams) {
      return ((FrameLayout.LayoutParams) params).topMargin;
    }
    return 0;
  }

  /**
   * The flag flips as soon as the animation is started, so the end broadcast reports the state
   * just reached.
   */
  public void toggle() {
    if (!animating) {
      if (expanded) {
        collapse();
      } else {
        expand();
      }
      expanded = !expanded;
    }
  }

  /**
   * Treats event coordinates as parent coordinates, shifts them by this view's left and adjusted
   * top, and tests child bounds with strict inequalities, so edges do not count.
   */
  public boolean hitsChild(MotionEvent event) {
    final int x = Math.round(event.getX()) - getLeft();
    final int y = Math.round(event.getY()) - getTopPosition();
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (x > child.getLeft() && x < child.getRight() &&
          y > child.getTop() && y < child.getBottom()) {
        return true;
      }
    }
    return false;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * A negative top margin adds its size and a negative bottom margin subtracts. Example: bottom
   * 500, topMargin -20 and bottomMargin -10 give 520, then 510.
   */
  public int getBottomPosition() {
    final int topMargin = getMarginTop();
    int position = topMargin < 0 ? getBottom() - topMargin : getBottom();
    final int bottomMargin = getMarginBottom();
    return bottomMargin < 0 ? position + bottomMargin : position;
  }

  public int getTopPosition() {
    final int topMargin = getMarginTop();
    int position = topMargin < 0 ? getTop() - topMargin : getTop();
    final int bottomMargin = getMarginBottom();
    return bottomMargin < 0 ? position + bottomMargin : position;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    animating = true;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    animating = false;
    BroadcastHelper.sendBroadcast2(getContext(), expanded ? BroadcastHelper.AppEvent.BANNER_LAYOUT_EXPANDED : BroadcastHelper.AppEvent.BANNER_LAYOUT_COLLAPSED);
  }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return this.touchIntercepted;
  }

  /**
   * Does not call super: false makes onInterceptTouchEvent take every touch from the children, and
   * true hands them back.
   */
  @Override
  public void setClickable(boolean clickable) {
    this.touchIntercepted = !clickable;
  }

  /**
   * Tells an update listener which size to write.
   */
  enum Dimension {
    HEIGHT,
    WIDTH
  }
}

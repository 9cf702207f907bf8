/*
 * Takes every touch event from its children while the static TutorialFragment.shown flag is true,
 * reading the flag anew on each event.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrotia.app.francais4e.exercise.TutorialFragment;

public class FrameLayout extends android.widget.FrameLayout {
  public FrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return TutorialFragment.shown;
  }
}

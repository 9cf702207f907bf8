/*
 * An image view that tints itself grey while pressed, if feedback is on and the view is clickable,
 * and can also be given a grayscale filter. A non-clickable view swallows touches and shows no
 * feedback.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;

public class ImageViewColorFilter extends ImageView {
  private boolean feedbackEnabled = true;

  public ImageViewColorFilter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void applyPressedFilter() {
    setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
  }

  public void applyDefaultFilter() {
    setColorFilter(ImageUtils.grayscaleFilter());
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Consumes the event without passing it to super, so a non-clickable view neither clicks nor
    // lets touches through to views behind it.
    if (!isClickable()) {
      return true;
    }
    if (feedbackEnabled) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          applyPressedFilter();
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // Clears any filter, including a grayscale one set by applyDefaultFilter, so a press
          // removes the grayscale.
          clearColorFilter();
          break;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(clickable);
    if (!clickable) {
      // Making the view non-clickable also removes any grayscale filter.
      clearColorFilter();
    }
  }

  /**
   * With feedback off, touches leave the current filter as it is.
   */
  public void setFeedback(boolean feedback) {
    this.feedbackEnabled = feedback;
  }
}

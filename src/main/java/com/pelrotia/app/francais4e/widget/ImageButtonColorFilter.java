/*
 * An image button on a transparent background that darkens by multiplying its image with
 * calculator_grey while pressed. The tint is cleared on up or cancel. Every event still goes to
 * super, so pressed state and clicks work as usual.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.pelrotia.app.francais4e.R;

public class ImageButtonColorFilter extends ImageButton {
  public ImageButtonColorFilter(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(getResources().getColor(android.R.color.transparent));
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        clearColorFilter();
        break;
    }
    return super.onTouchEvent(event);
  }
}

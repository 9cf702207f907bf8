/*
 * Exposes xFraction and yFraction, which move the layout in proportion to its own size: 1 puts it
 * at 0, and 0 offsets it by a full width or height. Example: width 300 and xFraction 0.25 give
 * setX(225). Before the first size change, width and height are 0 and both setters place it at 0.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionalRelativeLayout extends RelativeLayout {
  private float xFraction;
  private float yFraction;
  private int height;
  private int width;

  public FractionalRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public float getXFraction() {
    return xFraction;
  }

  public float getYFraction() {
    return yFraction;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.height = h;
    this.width = w;
  }

  public void setXFraction(float xPercent) {
    this.xFraction = xPercent;
    setX(width > 0 ? (width - width * xPercent) : 0.0f);
  }

  public void setYFraction(float yPercent) {
    this.yFraction = yPercent;
    setY(height > 0 ? (height - height * yPercent) : 0.0f);
  }
}

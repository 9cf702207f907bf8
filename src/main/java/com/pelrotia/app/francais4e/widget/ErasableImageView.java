/*
 * A scratch-card view: the src drawable (or card_back) is copied into a mutable mask bitmap, and
 * finger strokes are drawn onto that mask with an erasing paint, so the mask turns transparent
 * under the finger. A touch-down starts a path, and each move extends it and redraws; onDraw
 * paints the path into the mask and then shows the mask. During moves the view checks whether the
 * stroke touches still-opaque pixels, and if so posts discoverRunnable once per streak. At most
 * every 250 ms it also samples the inner card area and tells the listener once 60% of samples are
 * cleared. ACTION_DOWN must come before ACTION_MOVE or ACTION_UP, because only startPath creates
 * the path.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.ScratchSoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

public class ErasableImageView extends ImageView {
  static final String TAG = ErasableImageView.class.getName();
  /**
   * Sized to the decoded drawable, not the view, and drawn unscaled at 0,0, so touch coordinates
   * are used directly as pixel coordinates.
   */
  private final Bitmap maskBitmap;
  private final Canvas maskCanvas;

  long lastTouchTime;
  private float lastX;
  private float lastY;
  private Path path;
  private Paint strokePaint;
  private final int topOffset;
  private int leftOffset;
  private final int rightOffset;
  private final int bottomOffset;

  final ScratchSoundPlayer contextHelper;
  boolean discoverPending = false;
  /**
   * Created with no looper argument, so it posts to the looper of the thread that builds the view.
   */
  final Handler handler = new Handler();
  private final Runnable discoverRunnable = new ScratchRunnable(this);

  private long lastDiscoverCheck;
  private OnDiscoverListener discoverListener;

  public ErasableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Must come before drawFrame, which reconfigures strokePaint and then calls initPaint again.
    initPaint();
    // Reads the android:src resource id from the XML attributes, falling back to card_back when
    // none is given.
    int imageRes = attrs
        .getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src",
            R.drawable.card_back);
    Bitmap cardBg = BitmapFactory.decodeResource(this.getContext().getResources(), imageRes);
    maskBitmap = Bitmap.createBitmap(cardBg.getWidth(), cardBg.getHeight(), Bitmap.Config.ARGB_8888);
    maskCanvas = new Canvas();
    maskCanvas.setBitmap(maskBitmap);
    maskCanvas.drawBitmap(cardBg, 0, 0, null);
    contextHelper = new ScratchSoundPlayer(context);
    final boolean smallScreen = ScreenUtils.isSmallScreen();
    // The four offsets mark the inner card rectangle in pixels; small screens use about half the
    // margins.
    topOffset = ScreenUtils.dpToPx(smallScreen ? 50 : 100);
    leftOffset = ScreenUtils.dpToPx(smallScreen ? 25 : 40);
    rightOffset = leftOffset;
    bottomOffset = ScreenUtils.dpToPx(smallScreen ? 20 : 40); // smaller bottom offset
    drawFrame();
  }

  /**
   * Samples the centre of each cell in a gridSize by gridSize grid laid over the inner rectangle
   * and returns the fraction of fully transparent samples. Example: mask width 480 with offsets of
   * 40 gives width 400 and deltaX 40, so x runs 60, 100 … 420, which is ten columns.
   */
  private float getClearedRatio(int gridSize) {
    final int width = maskBitmap.getWidth() - leftOffset - rightOffset;
    final int height = maskBitmap.getHeight() - topOffset - bottomOffset;
    final int deltaX = width / gridSize;
    final int deltaY = height / gridSize;
    int x = deltaX / 2 + leftOffset; // sample on the inside of the card
    int y;
    final int maxX = leftOffset + width - deltaX / 2;
    final int maxY = topOffset + height - deltaY / 2;
    int cleared = 0;
    while (x <= maxX) {
      y = deltaY / 2 + topOffset;
      while (y <= maxY) {
        // Only pixels erased to exactly zero count; partly transparent antialiased edges do not.
        if (maskBitmap.getPixel(x, y) == Color.TRANSPARENT) {
          ++cleared;
        }
        y += deltaY;
      }
      x += deltaX;
    }
    return ((float) cleared) / (gridSize * gridSize);
  }

  private void startPath(final float x, final float y) {
    path = new Path();
    path.moveTo(x, y);
    lastX = x;
    lastY = y;
  }

  /**
   * When a network is available, draws a 1 dp red outline of the inner rectangle into the mask
   * with a plain paint, which strokes can then erase like the rest of the card. initPaint then
   * restores the erasing paint; without it, later strokes would draw red instead of clearing.
   */
  private void drawFrame () {
    if (NetworkUtils.isNetworkAvailable(getContext())) {
      strokePaint.setStrokeWidth(ScreenUtils.dpToPx(1));
      strokePaint.setXfermode(null);
      strokePaint.setColor(getContext().getResources().getColor(R.color.red));
      maskCanvas.drawLine(leftOffset, topOffset, maskBitmap.getWidth() - rightOffset, topOffset,
          strokePaint);
      maskCanvas.drawLine(leftOffset, topOffset, leftOffset, maskBitmap.getHeight() - bottomOffset,
          strokePaint);
      maskCanvas
          .drawLine(maskBitmap.getWidth() - rightOffset, topOffset, maskBitmap.getWidth() - rightOffset,
              maskBitmap.getHeight() - bottomOffset, strokePaint);
      maskCanvas
          .drawLine(leftOffset, maskBitmap.getHeight() - bottomOffset, maskBitmap.getWidth() - rightOffset,
              maskBitmap.getHeight() - bottomOffset, strokePaint);
      initPaint();
    }
  }

  /**
   * Moves under 4 px on both axes are ignored, apart from the touch time. A move inside the bitmap
   * near opaque pixels posts the runnable only when no post is pending; leaving that zone clears
   * the flag, so the next re-entry posts again.
   */
  private void extendPath(final float x, final float y) {
    final float dx = Math.abs(x - lastX);
    final float dy = Math.abs(y - lastY);
    if (dx >= 4 || dy >= 4) {
      final boolean nearImage = isNearImage(x, y);
      if (isInBounds(x, y) && nearImage) {
        if (!discoverPending) {
          discoverPending = true;
          handler.removeCallbacksAndMessages(null);
          handler.post(discoverRunnable);
        }
      } else {
        discoverPending = false;
      }
      // Uses the previous point as the control point and the midpoint as the end point. Example:
      // last (10,10), new (20,10) gives quadTo(10,10,15,10), which smooths the curve.
      path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
      lastX = x;
      lastY = y;
      checkDiscover();
      invalidate();
    }
    lastTouchTime = System.currentTimeMillis();
  }


  /**
   * With alpha 0 and SRC_OUT, every stroked pixel becomes fully transparent, whatever the mask
   * held before.
   */
  private void initPaint() {
    strokePaint = new Paint();
    strokePaint.setAlpha(0);
    strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.gameScrapeWidth));
  }

  private boolean isInBounds(final float x, final float y) {
    final int xi = Math.round(x);
    final int yi = Math.round(y);
    // The strict inequalities exclude row 0 and column 0 as well as anything past the mask size.
    return xi > 0 && xi < maskBitmap.getWidth() && yi > 0 && yi < maskBitmap.getHeight();
  }

  private void finishPath() {
    discoverPending = false;
    path.lineTo(lastX, lastY);
  }

  /**
   * Looks outward along eight rays, up to a third of the stroke width, for any non-transparent
   * pixel. Example: a 30 px stroke gives distance 10, so i goes from 0 to 10; at i = 0 all eight
   * checks read the same pixel. An exception is logged and counted as near.
   */
  private boolean isNearImage(float x, float y) {
    if (isInBounds(x, y)) {
      int xi = (int) x;
      int yi = (int) y;
      try {
        final int distance = (int) (strokePaint.getStrokeWidth() / 3);

        for (int i = 0; i <= distance; i++) { // check the eight directions around the point, moving outward
          if (isInBounds(xi + i, yi) && maskBitmap.getPixel(xi + i, yi) != 0) {
            return true;
          }

          if (isInBounds(xi + i, yi + i) && maskBitmap.getPixel(xi + i, yi + i) != 0) {
            return true;
          }

          if (isInBounds(xi, yi + i) && maskBitmap.getPixel(xi, yi + i) != 0) {
            return true;
          }

          if (isInBounds(xi - i, yi + i) && maskBitmap.getPixel(xi - i, yi + i) != 0) {
            return true;
          }

          if (isInBounds(xi - i, yi) && maskBitmap.getPixel(xi - i, yi) != 0) {
            return true;
          }

          if (isInBounds(xi - i, yi - i) && maskBitmap.getPixel(xi - i, yi - i) != 0) {
            return true;
          }

          if (isInBounds(xi, yi - i) && maskBitmap.getPixel(xi, yi - i) != 0) {
            return true;
          }

          if (isInBounds(xi + i, yi - i) && maskBitmap.getPixel(xi + i, yi - i) != 0) {
            return true;
          }

        }
      } catch (Exception e) {
        Logger.errorWithThrowable(TAG, "", e);
        return true;
      }

      return false;
    }
    return false;
  }

  private boolean isMostlyErased() {
    // With a 10 by 10 grid, at least 60 of the 100 samples must be transparent.
    return getClearedRatio(10) >= .6f;
  }

  /**
   * Throttled to one grid sample per 250 ms of moves. Once past the threshold, the listener is
   * called again on every later check, not just once.
   */
  private void checkDiscover() {
    if (discoverListener != null) {
      final long now = System.currentTimeMillis();
      if (now - lastDiscoverCheck >= 250) {
        lastDiscoverCheck = now;
        if (isMostlyErased()) {
          discoverListener.onDiscover(this);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (path != null) {
      // The whole path since touch-down is drawn again on each draw. This has no further effect on
      // pixels already cleared, and the last path keeps being drawn until the next touch-down.
      maskCanvas.drawPath(path, strokePaint);
    }
    canvas.drawBitmap(maskBitmap, 0, 0, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    contextHelper.release();
  }

  /**
   * Always returns true, so the view keeps getting the move and up events of a gesture.
   * ACTION_CANCEL is not handled, so discoverPending is left as it was.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    float x = event.getX();
    float y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startPath(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
        extendPath(x, y);
        break;
      case MotionEvent.ACTION_UP:
        finishPath();
        break;
    }
    return true;
  }

  public interface OnDiscoverListener {

    void onDiscover(ErasableImageView view);
  }

  public void setOnDiscoverListener(OnDiscoverListener listener) {
    discoverListener = listener;
  }
}

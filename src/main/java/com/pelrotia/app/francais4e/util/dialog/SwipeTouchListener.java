/*
 * Turns fling gestures on a view into four directional callbacks. onTouch feeds each event to a
 * private GestureDetector. Its onFling picks the dominant axis and calls onSwipeRight,
 * onSwipeLeft, onSwipeUp or onSwipeDown. Subclasses override these and return true to mark the
 * fling as consumed.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrotia.app.francais4e.util.Logger;

public class SwipeTouchListener implements View.OnTouchListener {

	private static final String logTag = SwipeTouchListener.class.getName();
	private final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeUp() {
		return false;
	}

	public boolean onSwipeDown() {
		return false;
	}

	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum travel in pixels along the dominant axis.
		 */
		private static final int SWIPE_THRESHOLD = 100;

		/**
		 * Minimum speed along that axis, in pixels per second.
		 */
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Example: diffX -150, diffY 40 and velocityX -800 pass both horizontal thresholds
				// and call onSwipeLeft. A 90 px move calls nothing.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							result = onSwipeRight();
						} else {
							result = onSwipeLeft();
						}
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							result = onSwipeDown();
						} else {
							result = onSwipeUp();
						}
					}
				}
			} catch (Exception ex) {
				// Any exception is logged and the fling is reported as unhandled.
				Logger.errorWithThrowable(logTag, "boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)", ex);
			}
			return result;
		}
	}
}

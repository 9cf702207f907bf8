package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.pelrotia.app.francais4e.R;

/**
 * A Panel is a two-child layout. Tapping on the "handle" will reveal the content of the Panel.
 */
public class Panel extends LinearLayout {

	// values of the position attribute
	static final int POSITION_TOP = 0;
	/**
	 * Top and bottom give a VERTICAL layout, left and right HORIZONTAL.
	 */
	static final int POSITION_BOTTOM = 1;
	static final int POSITION_LEFT = 2;
	static final int POSITION_RIGHT = 3;

	public interface PanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	class EmptyPanelListener implements PanelListener {
		@Override public void onPanelOpened(Panel panel) {
		}

		@Override public void onPanelClosed(Panel panel) {
		}
	}

	/**
	 * Current tracking status.
	 */
	enum State {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING,
	}

	class GestureHandler implements GestureDetector.OnGestureListener {

		float scrollX;
		float scrollY;

		/**
		 * Set the scroller ready.
		 * <p/>
		 * Would be invoked to track the initial position of the scrolled object.
		 * @param offsetX the offset x.
		 * @param offsetY the offset y.
		 */
		public void setScrollOrigin(int offsetX, int offsetY) {
			this.scrollX = offsetX;
			this.scrollY = offsetY;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// only handled when the panel is ready
			boolean rtn = false;
			// Scroll offsets and speed restart at zero on each down, so each gesture settles on its
			// own movement.
			scrollX = scrollY = 0;
			flingVelocity = 0;
			if (state == State.READY) {
				state = State.ABOUT_TO_ANIMATE;
				// Records whether content was visible before the down below makes it visible.
				open = (content.getVisibility() == View.VISIBLE);
				if (!open) {
					setContentVisibility(View.VISIBLE);
				}
				rtn = true;
			}
			return rtn;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			state = State.FLYING;
			flingVelocity = (orientation == VERTICAL) ? velocityY : velocityX;

			// The speed is kept within 8000 either way, e.g. 9000 gives 8000 and -9000 gives -8000.
			flingVelocity = Math.max(-8000, Math.min(8000, flingVelocity));
			post(settleAction);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			state = State.TRACKING;
			float x = 0;
			float y = 0;
			if (orientation == VERTICAL) {
				// distanceY is previous minus current position, so subtracting it accumulates the
				// drag.
				scrollY -= distanceY;
				if (position == POSITION_TOP) {
					// Top panels may move from -contentHeight to 0, bottom panels from 0 to
					// contentHeight.
					y = clamp(scrollY, -contentHeight, 0);
				} else {
					y = clamp(scrollY, 0, contentHeight);
				}
			} else {
				scrollX -= distanceX;
				if (position == POSITION_LEFT) {
					x = clamp(scrollX, -contentWidth, 0);
				} else {
					x = clamp(scrollX, 0, contentWidth);
				}
			}

			// Redraws only on change; dispatchDraw() applies the offset while TRACKING or FLYING.
			if (x != offsetX || y != offsetY) {
				offsetX = x;
				offsetY = y;
				invalidate();
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			post(settleAction);
			return true;
		}
	}

	Runnable settleAction = new Runnable() {

		@Override
		public void run() {
			// A gesture or animated setOpen() that began with open false ends here: content hidden
			// and state READY.
			if (state == State.ABOUT_TO_ANIMATE) {
				if (!open) {
					// close!
					state = State.READY;
					setContentVisibility(View.GONE);
					applyState();
					return;
				}
			}

			boolean thisOpen;
			int dx = 0;
			int dy = 0;
			// open or close, depending on speed and views position
			if (flingVelocity > 200) {
				thisOpen = (position == POSITION_TOP || position == POSITION_LEFT);
			} else if (flingVelocity < -200) {
				thisOpen = (position == POSITION_BOTTOM || position == POSITION_RIGHT);
			} else {
				if (orientation == VERTICAL) {
					thisOpen = (offsetY > (content.getHeight() / 2));
				} else {
					thisOpen = (offsetX > (content.getWidth() / 2));
				}
			}
			// dx or dy is the distance left to the full extent or back to zero, e.g. height 300
			// and offset 120 give 180 or -120.
			if (thisOpen == (position == POSITION_TOP || position == POSITION_LEFT)) {
				if (orientation == VERTICAL) {
					dy = content.getHeight() - (int) offsetY;
				} else {
					dx = content.getWidth() - (int) offsetX;
				}
			} else {
				if (orientation == VERTICAL) {
					dy = -(int) offsetY;
				} else {
					dx = -(int) offsetX;
				}
			}

			// Replays down, move and up through gestureListener; onSingleTapUp posts settleAction
			// again, so this repeats until dx and dy are both zero.
			if (dx != 0 || dy != 0) {
				// trigger a down event to make sure we can provide to the panel its original state.
				long now = SystemClock.uptimeMillis();
				GestureHandler listener = gestureListener;
				MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, listener.scrollX, listener.scrollY, 0);
				gestureListener.onDown(e);
				e.recycle();

				// trigger a scroll to cleanly close the panel
				e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, listener.scrollX + dx, listener.scrollY + dy, 0);
				listener.onScroll(e, e, dx, dy);
				e.recycle();

				// finally, trigger an up to make sure the effect is shown entirely
				e = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, listener.scrollX + dx, listener.scrollY + dy, 0);
				listener.onSingleTapUp(e);
				e.recycle();

			} else {
				// settled, change the state
				applyState();
			}
		}
	};

	//region final fields

	final int duration;
	final int position;
	final int orientation;
	final boolean bounceEnabled;
	final GestureHandler gestureListener;
	final GestureDetector gestureDetector;
	private final Drawable closedBackground;
	private final Drawable openBackground;

	//end region


	boolean open;
	int contentWidth;
	int contentHeight;
	float offsetX;
	float offsetY;
	State state;
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!isEnabled()) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (state == State.ANIMATING) {
					// already animating, stop animation now
					clearAnimation();
					state = State.READY;
				}
			}

			// don't let gestureDetector have all the fun, we'll help.
			if (event.getAction() == MotionEvent.ACTION_UP &&
					state != State.TRACKING &&
					state != State.FLYING) {
				gestureListener.onSingleTapUp(event);
			}
			return gestureDetector.onTouchEvent(event);
		}
	};
	private View handle;
	View content;
	float flingVelocity;
	/**
	 * Interpolator set with {@link #setInterpolator(Interpolator)}.
	 */
	Interpolator interpolator;
	/// private fields
	private PanelListener listener;
	final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Ending while ABOUT_TO_ANIMATE means a close, so content is hidden.
			boolean settling = (state == State.ABOUT_TO_ANIMATE);
			state = State.READY;
			if (settling) {
				setContentVisibility(View.GONE);
			}
			applyState();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	//region constructor

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// Attributes are read by index: 0 duration (default 750), 1 position (default bottom), 2
		// bounce, 3 closed and 4 open background; the order must match R.styleable.Panel.
		duration = a.getInteger(0, 750);
		position = a.getInteger(1, POSITION_BOTTOM);
		bounceEnabled = a.getBoolean(2, false);
		closedBackground = a.getDrawable(3);
		openBackground = a.getDrawable(4);
		a.recycle();

		orientation = position == POSITION_BOTTOM || position == POSITION_TOP ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);

		state = State.READY;
		gestureListener = new GestureHandler();
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		// A no-op default; a null listener set later is also handled in applyState().
		listener = new EmptyPanelListener();
		// The touch and settle steps that animate the panel open and shut.
		touchListener = new PanelTouchListener(this);
		settleAction = new PanelFlingRunnable(this);
	}

	//endregion

	//region internal helper methods


	/**
	 * Clamps the given value between <tt>min</tt> and <tt>max</tt>.
	 * @param n   the value to clamp.
	 * @param min the minimum value allowed.
	 * @param max the maximum value allowed.
	 * @return the clamped value.
	 */
	private float clamp(float n, int min, int max) {
		// If min exceeds max, max wins; e.g. clamp(-50, -300, 0) gives -50.
		return Math.min(Math.max(n, min), max);
	}

	@SuppressLint("NewApi")
	private void setHandleBackground(Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			handle.setBackground(background);
		} else {
			//noinspection deprecation
			handle.setBackgroundDrawable(background);
		}
	}

	final void applyState() {
		// A background changes only when its drawable was given; otherwise the previous one stays.
		if (isOpen() && openBackground != null) {
			setHandleBackground(openBackground);
		} else if (!isOpen() && closedBackground != null) {
			setHandleBackground(closedBackground);
		}
		if (listener != null) {
			if (isOpen()) {
				listener.onPanelOpened(this);
			} else {
				listener.onPanelClosed(this);
			}
		}
		// Requires onFinishInflate() to have found the handle; a closed panel hides its handle.
		if (!isOpen()) {
			handle.setVisibility(View.GONE);
		} else {
			handle.setVisibility(View.VISIBLE);
		}
	}

	//end region

	//region public polymorphic methods

	/**
	 * Set the current {@link Panel} open.
	 * @param open should this panel be opened?
	 * @param animate should this panel be animated?
	 */
	public void setOpen(boolean open, boolean animate) {
		// Does nothing when the panel is already in the requested state.
		if (isOpen() ^ open) {
			this.open = !open;
			if (animate) {
				state = State.ABOUT_TO_ANIMATE;
				if (!this.open) {
					setContentVisibility(View.VISIBLE);
				}
				post(settleAction);
			} else {
				setContentVisibility(open ? View.VISIBLE : View.GONE);
				applyState();
			}
		}
	}

	/**
	 * Is the panel open?
	 *
	 * @return is the panel open?
	 */
	public boolean isOpen() {
		// content is null until onFinishInflate() runs.
		return (this.content.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Content shifts by its full size off its own side before opening, e.g. a bottom panel of
		// height 300 is drawn 300 px down and a top one 300 px up.
		if (state == State.ABOUT_TO_ANIMATE && !open) {
			int delta = (orientation == VERTICAL ? contentHeight : contentWidth);
			if (position == POSITION_LEFT || position == POSITION_TOP) {
				delta = -delta;
			}
			if (orientation == VERTICAL) {
				canvas.translate(0, delta);
			} else {
				canvas.translate(delta, 0);
			}
		}
		if (state == State.TRACKING || state == State.FLYING) {
			canvas.translate(offsetX, offsetY);
		}
		super.dispatchDraw(canvas);
	}

	public View getContent() {
		return content;
	}

	public View getHandle() {
		return handle;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both ids must exist among the panel's views, otherwise inflation fails.
		handle = findViewById(R.id.panelHandle);
		if (handle == null) {
			throw new RuntimeException("Your Panel must have a View whose id attribute is 'R.id.panelHandle'");
		}
		handle.setOnTouchListener(touchListener);

		content = findViewById(R.id.panelContent);
		if (content == null) {
			throw new RuntimeException("Your Panel must have a View whose id attribute is 'R.id.panelContent'");
		}

		// reorder the children if needed.
		removeView(handle);
		removeView(content);

		if (position == POSITION_TOP || position == POSITION_LEFT) {
			// if top or left, then content on top.
			setHandleBackground(openBackground);
			addView(content);
			addView(handle);
		} else {
			// otherwise, handle first
			addView(handle);
			addView(content);
		}

		if (openBackground != null) {
			setHandleBackground(openBackground);
		}

		// Panel and content start GONE, so isOpen() is false after inflation.
		setVisibility(View.GONE);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Sizes are read after each layout and bound onScroll().
		contentWidth = this.content.getWidth();
		contentHeight = this.content.getHeight();
	}

	/**
	 * Set this panel visibility.
	 *
	 * @param visibility the visibility of both the panel and the content.
	 */
	public void setContentVisibility(int visibility) {
		// The whole panel shares the visibility, so a closed panel takes no space.
		setVisibility(visibility);
		if (this.content != null) {
			this.content.setVisibility(visibility);
		}
	}

	public void setInterpolator(Interpolator i) {
		this.interpolator = i;
	}

	public void setOnPanelListener(PanelListener listener) {
		this.listener = listener;
	}

	//end region
}

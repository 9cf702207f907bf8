package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.BeltUtils;
import com.pelrotia.app.francais4e.util.Logger;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Image view with a few animations
 */
public class ItoochImageView extends SkinnedImageView implements Animation.AnimationListener {

	public enum DisplayMode {
		NONE,
		ONLY_WAIT,
		ALL
	}

	private static final String logTag = ItoochImageView.class.getName();

	private final int beltMarginLeft;

	private int imageResource;
	private DisplayMode mode;
	private Runnable animationEndAction;
	private boolean animating = false;
	private RotateAnimation showAnimation;
	private RotateAnimation hideAnimation;
	/**
	 * Frames are picked uniformly by index; wrongFrames has nine entries, so nextInt(9) yields 0
	 * to 8.
	 */
	private final int[] waitFrames = {R.drawable.wait0, R.drawable.wait1, R.drawable.wait2, R.drawable.wait3, R.drawable.wait4, R.drawable.wait5, R.drawable.wait6, R.drawable.wait7, R.drawable.wait8, R.drawable.wait9};
	private final int[] goodFrames = {R.drawable.good0, R.drawable.good1, R.drawable.good2, R.drawable.good3, R.drawable.good4, R.drawable.good5, R.drawable.good6, R.drawable.good7, R.drawable.good8, R.drawable.good9};
	private final int[] wrongFrames = {R.drawable.wrong0, R.drawable.wrong1, R.drawable.wrong2, R.drawable.wrong3, R.drawable.wrong4, R.drawable.wrong5, R.drawable.wrong6, R.drawable.wrong7, R.drawable.wrong8};
	/**
	 * One Timer thread runs both delayed tasks; cancelled tasks stay queued until purge() removes
	 * them.
	 */
	private final Timer timer = new Timer();
	private TimerTask showWaitTask;
	private TimerTask hideTask;
	private int score = 0;
	private boolean shown = false;
	/**
	 * Read once per view at construction; later screen changes are not seen.
	 */
	private final boolean alwaysVisible = ScreenUtils.isXLargeScreen();

	public ItoochImageView(Context context) {
		this(context, null);
	}

	public ItoochImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		beltMarginLeft = (int) context.getResources().getDimension(R.dimen.itooch_belt_margin_left);
		// Starts INVISIBLE so the first showWait() passes its visibility check.
		setVisibility(INVISIBLE);
		setClickable(true);
		setOnClickListener(new ImageClickListener(this));
	}

	/**
	 * @param drawableResource the drawable resource id.
	 * @param clickable        true to make the view clickable
	 */
	private void showImage(int drawableResource, boolean clickable) {
		// Cancels any running show or hide so the new rotation always starts from -180 degrees.
		clearAnimation();
		if (imageResource != drawableResource) {
			imageResource = drawableResource;
			setImageResource(imageResource);
		}
		// The drawable must be set before getShowAnimation(), whose pivot is computed from its
		// height.
		setVisibility(View.VISIBLE);
		startAnimation(getShowAnimation());
		setClickable(clickable);
	}

	/**
	 * Shows a random wait image if the {@link android.view.View} is currently invisible.
	 * <p />
	 * If the hide animation is running, the wait image is shown once it ends.
	 *
	 * @return true if the wait image is shown or scheduled, false otherwise.
	 */
	final boolean showWait() {
		boolean result = true;
		// While hiding, the request is deferred; a later deferred request replaces it, so only the
		// last one runs.
		if (animating) {
			setAnimationEnd(new ImageRefreshTask(this));
		} else if (getVisibility() == INVISIBLE) {
			int frame = new Random().nextInt(waitFrames.length);
			setItoochMarginLeft(0);
			showImage(waitFrames[frame], true);
			// Only wait images set this flag, so dismissIfShown() leaves score, feedback and belt
			// images alone.
			shown = true;
		} else {
			result = false;
		}
		return result;
	}

	final void dismissIfShown() {
		if (shown) {
			// This starts the hide, so showAward() below takes its deferred path and runs once the
			// hide ends.
			applyLayoutSize();
			if (mode == DisplayMode.ALL) {
				showAward(score, false);
			}
			shown = false;
		}
	}

	private RotateAnimation getHideAnimation() {
		// Pivot is absolute pixels at x 0 and 1.4 times the drawable height, e.g. a 100 px image
		// turns about a point 140 px below its top. The drawable must be set first.
		hideAnimation = new RotateAnimation(0f, -180f, 0, (float) (getDrawable().getIntrinsicHeight() * 1.4));
		hideAnimation.setFillBefore(true);
		hideAnimation.setDuration(500);
		return hideAnimation;
	}

	private RotateAnimation getShowAnimation() {
		showAnimation = new RotateAnimation(-180f, 0f, 0, (float) (getDrawable().getIntrinsicHeight() * 1.4));
		showAnimation.setFillBefore(true);
		showAnimation.setDuration(500);
		return showAnimation;
	}

	private TimerTask getShowWaitTask() {
		if (showWaitTask != null) {
			showWaitTask.cancel();
		}
		showWaitTask = new ImageDelayTask(this);
		return showWaitTask;
	}

	private TimerTask getHideTask() {
		if (hideTask != null) {
			hideTask.cancel();
		}
		hideTask = new ImagePollTask(this);
		return hideTask;
	}

	private void applyGreyFilter() {
		setColorFilter(getResources().getColor(R.color.calculator_grey), PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * hideAnimation must already exist; callers reach this only while animating, which
	 * applyLayoutSize() sets after building it.
	 */
	private void setAnimationEnd(Runnable action) {
		animationEndAction = action;
		// The listener stays even without an action, so that animating clears at the end.
		hideAnimation.setAnimationListener(this);
	}

	private void setItoochMarginLeft(int leftMargin) {
		// The parent must be a RelativeLayout, otherwise this cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin = leftMargin;
		setLayoutParams(params);
	}

	/**
	 * Shows an image matching the given score.
	 *
	 * @param score the current score (0 to 6)
	 */
	public void showScore(int score) {
		if (animating) {
			setAnimationEnd(new ImageIndexRunnable(this, score));
		} else {
			setItoochMarginLeft(0);
			// Scores 0-2 show wrong1, 3 wrong0, 4-5 win1, 6 win0; any other value is logged and
			// nothing is shown.
			switch (score) {
				case 0:
				case 1:
				case 2:
					showImage(R.drawable.wrong1, true);
					break;
				case 3:
					showImage(R.drawable.wrong0, true);
					break;
				case 4:
				case 5:
					showImage(R.drawable.win1, true);
					break;
				case 6:
					showImage(R.drawable.win0, true);
					break;
				default:
					Logger.warning(logTag, "Invalid score: "+score);
					break;
			}
		}
	}

	/**
	 * Shows the belt image for the given score.
	 *
	 * @param score   the current score, always stored.
	 * @param storeIt set to true to show the image even when it is not always visible.
	 */
	public void showAward(int score, boolean storeIt) {
		// Stored before any deferral so dismissIfShown() later re-shows the latest score.
		this.score = score;
		if (animating) {
			setAnimationEnd(new ImageSetRunnable(this, score, storeIt));
		} else if (storeIt || alwaysVisible) {
			setItoochMarginLeft(beltMarginLeft);
			showImage(BeltUtils.getItoochBeltImageId(score), true);
		}
	}

	/**
	 * Display random animations, one is for correct answers and
	 * the other is for wrong answers.
	 *
	 * @param rightAnswer the answer of the current activation; true for a good answer,
	 * false for a wrong answer.
	 */
	public void showFeedback(boolean rightAnswer) {
		if (animating) {
			setAnimationEnd(new ImageFlagRunnable(this, rightAnswer));
		} else {
			setItoochMarginLeft(0);
			Random random = new Random();
			int imageRes;
			if (rightAnswer) {
				int frame = random.nextInt(goodFrames.length);
				imageRes = goodFrames[frame];
			} else {
				int frame = random.nextInt(wrongFrames.length);
				imageRes = wrongFrames[frame];
			}
			showImage(imageRes, true);
		}
	}

	/**
	 * Dire que l'image a besoin de se cacher.
	 *
	 * @return vrai si l'image est visible
	 */
	public boolean applyLayoutSize() {
		boolean result = true;
		if (getVisibility() == View.VISIBLE) {
			clearAnimation();
			// A view with a running animation is still drawn while INVISIBLE, so the hide stays
			// visible; INVISIBLE also lets showWait() treat it as hidden.
			setVisibility(View.INVISIBLE);
			startAnimation(getHideAnimation());
			setClickable(false);
			// Drops any earlier deferred action; callers set a new one after this returns.
			setAnimationEnd(null);
			animating = true;
		} else {
			result = false;
			animating = false;
		}
		return result;
	}


	/**
	 * Affiche le laurier.
	 */
	public void showLaurel() {
		if (animating) {
			setAnimationEnd(new ImageResetTask(this));
		} else {
			setItoochMarginLeft(beltMarginLeft);
			int imageResId = R.drawable.itooch_laurel;
			showImage(imageResId, true);
		}
	}

	public void resetTimers() {
		dismissIfShown();
		scheduleTimers();
	}

	public void scheduleTimers() {
		// Each getter cancels the previous task first, so repeated calls never stack; the wait
		// shows after 40 s and the second task runs after 50 s.
		timer.schedule(getShowWaitTask(), 40000);
		timer.schedule(getHideTask(), 50000);
		timer.purge();
	}

	public void cancelTimers() {
		if (showWaitTask != null) {
			showWaitTask.cancel();
		}
		if (hideTask != null) {
			hideTask.cancel();
		}
		timer.purge();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Cleared before the action runs so its show call draws directly instead of deferring
		// again.
		animating = false;
		if (animationEndAction != null) {
			animationEndAction.run();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// Touches on a non-clickable view are consumed so nothing underneath receives them.
		if (!isClickable()) {
			result = true;
		} else {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Grey tint lasts for the press and is cleared on release or cancel.
					applyGreyFilter();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					clearColorFilter();
					break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void setMode(DisplayMode mode) {
		this.mode = mode;
	}
}

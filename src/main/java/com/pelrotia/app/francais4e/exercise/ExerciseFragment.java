/*
 * Runs one exercise screen: a web view shows each question, and native views around it handle the
 * answer keyboard, a calculator, a blackboard overlay, power-ups, an ad banner and a six-question
 * timed mode. onViewCreated finds the views, builds the web controller and binds listeners. The
 * controller then reports back through onExerciseLoaded, onAnswerChecked and the keyboard
 * callbacks, and the countdown view reports through onCountDownReset and onCountDownEvent.
 * keyboardState, calculatorState and the timed-mode counters are shared by these callbacks, so
 * each path must leave them consistent. Teardown runs in reverse: onDestroyView stops timers and
 * unbinds listeners, and onDestroy unregisters receivers and drops references.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.AskFriendsActivity;
import com.pelrotia.app.francais4e.FeedbackActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.ReadyPopupActivity;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.Question;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.ItoochCampaign;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.keyboard.ExerciseListener;
import com.pelrotia.app.francais4e.util.keyboard.ExerciseWebViewClient;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.BlackboardFragment;
import com.pelrotia.app.francais4e.widget.CalculatorFragment;
import com.pelrotia.app.francais4e.widget.CountDownView;
import com.pelrotia.app.francais4e.widget.ExerciseInfoLayout;
import com.pelrotia.app.francais4e.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.francais4e.widget.ImageViewColorFilter;
import com.pelrotia.app.francais4e.widget.ItoochImageView;
import com.pelrotia.app.francais4e.widget.Panel;
import com.pelrotia.app.francais4e.widget.PowerUpsLayout;
import com.pelrotia.app.francais4e.widget.TimerView;

public class ExerciseFragment extends BaseFragment implements
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, TutorialFragment.TutorialListener,
		BannerAdController.BannerListener, ExerciseListener, CountDownView.CountDownDelegate {

	static private final String TAG = ExerciseFragment.class.getName();
	/**
	 * Request code that links the ready popup started in onAnswerChecked to its result in
	 * onActivityResult.
	 */
	private static final int RESULT_POPUP = 23948;
	ExerciseWebViewClient webController;
	EditText answerField;
	EditText hackInput;
	PowerUpsLayout powerUps;
	/**
	 * Player level read in onViewCreated and passed to showAward each time Next is pressed.
	 */
	int savedScore;
	private long playerId;
	private View exerciseLayout;
	private AppPreferences preferences;
	View calculatorContainer;
	TextView questionCounter;
	private Category exercise;
	private Session2 playerStats;
	private BannerAdController adsManager;
	/**
	 * Keyboard height in pixels, measured in onGlobalLayout; it stays 0 until a keyboard has been
	 * seen, and isKeyboardOpen treats 0 as closed.
	 */
	private int keyboardHeight = 0;
	private ExerciseInfoLayout mExerciseInfo;
	ImageView ticker;
	private TimerView timer;
	private TextView chapterTitle;
	private ImageViewColorFilter nextButton;
	private CountDownView countDown;
	private ImageView onOffButton;
	private TextView takeTheTest;
	private WebView exerciseWebView;
	private View powerUpsButton;
	private ImageViewColorFilter backButton;
	private ImageViewColorFilter calculatorButton;
	private ImageViewColorFilter askFriendsButton;
	private ImageViewColorFilter blackboardButton;
	private View topBar;
	private Panel topPanel = null;
	private BlackboardFragment blackboardFragment;
	private String playerKey = null;
	private ExpandableBannerLinearLayout adsLayout;
	private View overlay;
	private LessonFragment lessonFragment;
	private TutorialFragment tutorial = null;
	boolean isFirstResume = true;
	/**
	 * Set by nextQuestion and read by onExerciseLoaded, so a question loaded by the SWITCH
	 * power-up neither restarts the timer nor adds to bonusTime.
	 */
	private boolean isSwitch;

	/**
	 * Only state 1 (shown) triggers the toggle, so calling this with no calculator or a hidden one
	 * does nothing.
	 */
	private void hideCalculatorIfOpen()

	{
		if (calculatorState == 1) {
			toggleCalculator();
		}
	}

	/**
	 * Does nothing in state 0, where the current question has no calculator. Small screens slide
	 * the top panel open or shut; larger screens float the container near the bottom-right corner.
	 */
	final void toggleCalculator()

	{
		if (calculatorState != 0) {
			webController.stopAllMedia();
			if (ScreenUtils.isSmallScreen()) {
				calculatorContainer.setVisibility(View.VISIBLE);
				topPanel.setOpen(!topPanel.isOpen(), true);
			} else {
				if (calculatorContainer.getVisibility() == View.VISIBLE) {
					calculatorContainer.setVisibility(View.INVISIBLE);
					hideCalculator();
				} else {
					ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) calculatorContainer
							.getLayoutParams();
					Point sizes = ScreenUtils.getScreenSize(getActivity());
					// Margins put the container 20dp from the right and bottom edges: on a
					// 1080x1920 screen with a 400x600 container and 20dp = 40px, topMargin =
					// 1920-600-40 = 1280 and leftMargin = 1080-400-40 = 640.
					int bottomMargin = sizes.y - calculatorContainer.getHeight() - ScreenUtils.dpToPx(20);
					p.topMargin = bottomMargin;
					int rightMargin = sizes.x - calculatorContainer.getWidth() - ScreenUtils.dpToPx(20);
					p.leftMargin = rightMargin;
					calculatorContainer.setVisibility(View.VISIBLE);
					calculatorContainer.requestLayout();
					showCalculator();
				}
			}
		}
	}

	final void showCalculator() {
		AnalyticsTracker.sendScreenView(getActivity(), "Calculator");
		setLessonHidden(true);
		// The calculator button was made unclickable in onClicked, so both show and hide turn it
		// back on.
		calculatorButton.setClickable(true);
		int oldState = calculatorState;
		calculatorState = 1;
		if (oldState == 0) {
			closeCalculator();
		}
	}

	final void hideCalculator() {
		setLessonHidden(false);
		calculatorButton.setClickable(true);
		if (calculatorContainer != null)
			calculatorContainer.setVisibility(View.INVISIBLE);
		if (topPanel != null)
			topPanel.setVisibility(View.INVISIBLE);
		// -1 means the question has a calculator but it is hidden, so a later toggle can show it
		// again.
		calculatorState = -1;
	}

	/**
	 * A fragment made without this factory has a null exercise, and onCreate, onViewCreated,
	 * onDestroyView and onDestroy then skip their work.
	 */
	public static BaseFragment newInstance(Category ex) {
		ExerciseFragment f = new ExerciseFragment();
		f.exercise = ex;
		return f;
	}

	public static BaseFragment newInstance(Category ex, boolean playTimed) {
		ExerciseFragment f = (ExerciseFragment) newInstance(ex);
		f.timedMode = playTimed;
		return f;
	}

	private void showLessonFragment(Category exercise) {
		lessonFragment = new LessonFragment();
		lessonFragment.setLesson(this.exercise);
		getFragmentManager().beginTransaction()
				.replace(R.id.lesson_frame, lessonFragment).commit();

	}

	/**
	 * While hidden, the lesson handle is gone, the navigation drawer is disabled and onClicked
	 * ignores every button except the calculator.
	 */
	private void setLessonHidden(boolean hide) {
		lessonHidden = hide;
		lessonHandle.setVisibility(hide ? View.GONE : View.VISIBLE);
		getNavigationActivity().setDrawerEnabled(!hide);
		// With a visible banner on screens that are not extra large, the drawer handle stays
		// hidden even when the lesson comes back, matching onBannerShown.
		if (adsManager != null && !ScreenUtils.isXLargeScreen() && adsManager.isVisible()) {
			getNavigationActivity().getDrawerHandle().setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the screen for a new run in timed or free mode. The countdown is skipped while
	 * isFirstResume is still true, that is until the first onResume has run.
	 */
	void restartExercise(boolean timed) {
		powerUps.collapse();
		powerUps.disableButtons();
		imageView.applyLayoutSize();
		hideKeyboard();
		webController.cancelLoading();
		webController.stopAllMedia();
		this.timedMode = timed;
		mExerciseInfo.reset(timed);
		nextButton.setClickable(false);
		powerUpsButton.setClickable(false);
		if (!isFirstResume) {
			if (timed) {
				startCountdown();
			} else {
				stopCountdown();
			}
		}
	}

	/**
	 * Loads the next question, reports it to analytics and, when isSwitch is false, moves the
	 * timed-mode count on.
	 */
	private void nextQuestion(boolean isSwitch) {
		this.isSwitch = isSwitch;
		hideCalculatorIfOpen();
		webController.showNextQuestion2();
		PageDao pageDao = new PageDao(getActivity());
		SessionDao sDao = new SessionDao(getActivity());
		// On the last page of its content the event goes to the session found by the chapter
		// subtitle; otherwise it goes to the current download.
		if (pageDao.isLastOfContent(exercise.getThumbnailName())) {
			Chapter chapter = pageDao.findByUniqueId(exercise.getThumbnailName());

			AnalyticsTracker.sendCampaignEvent(getActivity(),
					sDao.findByQuiz(chapter.getSubtitle()),
					"Questions " + exercise.getName());

		} else {
			DownloadDao dDao = new DownloadDao(getActivity());
			AnalyticsTracker.sendCourseEvent(getActivity(),
					dDao.findCurrent(),
					"Questions");

		}
		answerField.setText("");
		if (!isSwitch) {
			timer.stopTimer();
			if (timedMode) {
				accumulatedTime += timer.getRemainingTime();
				// A run has six questions: onCountDownReset sets the count to 0 and this call
				// raises it to 1 ("1/6"). After question 6, Next finds a count of 6 and shows the
				// result instead.
				if (questionCount >= 6) {
					showResult();
					return;
				}
				questionCount++;

				questionCounter.setText(questionCount + "/6");
				timer.setDuration(webController.getQuestion().getTimeLimitMillis());
			}
		}
		if (adsManager != null && !timedMode) {
			adsManager.onNavigated();
		}
	}

	/**
	 * Keeps the native field and the page's free-answer value the same.
	 */
	private void setAnswer(String answer) {
		answerField.setText(answer);
		webController.setFreeAnswerValue(answer);
	}

	private void findViews() {
		topBar = getView().findViewById(R.id.bar);

		mExerciseInfo = (ExerciseInfoLayout) getView().findViewById(
				R.id.imageViewTopBtnFrame);

		powerUps = (PowerUpsLayout) getView().findViewById(
				R.id.powerUpsLayout);

		powerUpsButton = getView().findViewById(R.id.powerUps);

		takeTheTest = (TextView) getView().findViewById(R.id.takeTheTest);

		countDown = (CountDownView) getView().findViewById(
				R.id.textViewCountdown);
		exerciseWebView = (WebView) getView().findViewById(
				R.id.webViewExercice);

		questionCounter = (TextView) getView().findViewById(
				R.id.textViewTestQuestionNb);
		ticker = (ImageView) getView().findViewById(R.id.imageViewTicker1);
		timer = (TimerView) getView().findViewById(R.id.textViewTimeLeft);

		exerciseLayout = getView().findViewById(R.id.exerciceLayout);

		onOffButton = (ImageView) getView().findViewById(R.id.imageViewOnOff);

		chapterTitle = (TextView) getView().findViewById(
				R.id.textViewChapterTitle);

		questionCounter = (TextView) getView().findViewById(
				R.id.textViewTestQuestionNb);

		backButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonBack);

		answerField = (EditText) getView().findViewById(R.id.decimalEditText);

		hackInput = (EditText) getView().findViewById(R.id.editTextHack);
		nextButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonNext);
		calculatorButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonCalculator);
		// The ask-friends button is only looked up when ads are shown, and the blackboard button
		// only on screens that are not small; both may stay null, and later code checks for that.
		if ((BannerAdController.shouldShowAds(getActivity()))) {
			askFriendsButton = (ImageViewColorFilter) getView().findViewById(R.id.ask_friends);
		} else {
			askFriendsButton = null;
		}

		if (!ScreenUtils.isSmallScreen()) {
			blackboardButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonBlackBoard);
		}

		topPanel = (Panel) getView().findViewById(R.id.topPanel);
		overlay = getNavigationActivity().findViewById(R.id.exercice_overlay);

		calculatorContainer = getView().findViewById(R.id.calculatorContainer);
		lessonHandle = getView().findViewById(R.id.lessonHandle);
		adsLayout = (ExpandableBannerLinearLayout) getView().findViewById(R.id.adsLayout);

	}

	/**
	 * Needs findViews to have run first. Null entries in the array are skipped, which covers the
	 * buttons findViews may leave unset.
	 */
	private void bindListeners() {
		View.OnClickListener onClickListener = this;
		exerciseLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		countDown.setOnCountDownDelegate(this);
		View[] listenedClickables = new View[]{
				powerUpsButton, backButton, nextButton,
				calculatorButton, onOffButton, takeTheTest, askFriendsButton
		};
		for (View view : listenedClickables) {
			if (view != null) {
				view.setOnClickListener(onClickListener);
			}
		}
		if (blackboardButton != null) {
			blackboardButton.setOnClickListener(onClickListener);
		}
		// The on/off button gets both a click listener and a touch handler.
		onOffButton.setOnTouchListener(new PanelToggleHandler(this));
		if (topPanel != null)
			topPanel.setOnPanelListener(new PanelStateListener(this));
		questionCounter.setOnClickListener(new PanelTapListener(this));
		answerField.setOnKeyListener(new KeyBlockListener(this));
		hackInput.addTextChangedListener(new HackInputWatcher(this));
		exerciseWebView.setOnTouchListener(new TouchBlockListener(this));
	}

	/**
	 * Hides the web view and makes the controller wait for a load while the countdown plays;
	 * start(true) starts a timed run, start(false) a free one.
	 */
	final void startCountdown() {
		SoundPlayer.playSound(getActivity(), R.raw.go);
		exerciseWebView.setVisibility(View.INVISIBLE);
		webController.setWaitingForLoad(true);
		countDown.start(true);
	}

	/**
	 * The question timer is stopped first because a free run must not keep counting down.
	 */
	final void stopCountdown() {
		timer.stopTimer();
		exerciseWebView.setVisibility(View.INVISIBLE);
		webController.setWaitingForLoad(true);
		countDown.start(false);
	}

	/**
	 * Question counter, top bar, power-ups button and timer are visible only in timed mode.
	 */
	private void updateLayout() {

		int visibility = timedMode ? View.VISIBLE : View.INVISIBLE;

		questionCounter.setVisibility(visibility);
		topBar.setVisibility(visibility);
		powerUpsButton.setVisibility(visibility);
		timer.setVisibility(visibility);

		mExerciseInfo.setInfoVisible(timedMode);

		// With power-ups turned off, their button and the top bar are removed and the timer and
		// counter are placed over the two button backgrounds instead.
		if (!AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.POWER_UPS_ENABLED)) {
			powerUpsButton.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) timer.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg3);
			p.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg3);
			p.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg3);
			p.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg3);
			timer.setGravity(Gravity.CENTER);

			p = (RelativeLayout.LayoutParams) questionCounter.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageViewBtnBg2);
			p.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageViewBtnBg2);
			p.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageViewBtnBg2);
			p.addRule(RelativeLayout.ALIGN_TOP, R.id.imageViewBtnBg2);
			questionCounter.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Disables Next for one second; ResetClickRunnable turns it back on, so a second tap within
	 * that second does nothing. The handler is null once onDestroy has run.
	 */
	private void resetNextButton() {
		nextButton.setClickable(false);
		if (handler != null)
			handler.postDelayed(resetClickRunnable, 1000);
	}

	/**
	 * The delayed task is posted on the same handler, so stopAllTimers also cancels it.
	 */
	private void scheduleStart() {
		handler.postDelayed(new DelayedPanelUpdate(this), 500);
	}

	private class ResetClickRunnable implements Runnable {
		@Override
		public void run() {
			if (nextButton != null) {
				nextButton.setClickable(true);
			}
		}
	}

	/**
	 * Timers are stopped before leaving so no callback fires into the finished run.
	 */
	private void showResult() {
		stopAllTimers();

		BaseFragment newFragment = ResultFragment.newInstance(exercise, correctCount,
				accumulatedTime, bonusTime);
		getNavigationActivity().showFragment(newFragment);

	}

	/**
	 * Shared by resetNextButton and scheduleStart; stopAllTimers clears every pending message on
	 * it.
	 */
	private transient Handler handler = new Handler();
	private ResetClickRunnable resetClickRunnable = new ResetClickRunnable();
	private BroadcastReceiver blackboardReceiver = new ReloadReceiver(this);
	private BroadcastReceiver calculatorReceiver = new GameResetReceiver(this);
	private final BroadcastReceiver calculatorModeReceiver = new CalculatorReplaceReceiver(this);
	boolean lessonHidden;
	private View lessonHandle;
	// -1: keyboard idle, 0: keyboard requested, 1: keyboard shown
	private int keyboardState = -1;
	// 0: no calculator for this question, -1: calculator hidden, 1: calculator shown
	private int calculatorState = 0;

	/**
	 * Only a keyboard this fragment saw open resets the state, drops focus from the hidden input
	 * and scrolls the page back by the stored height. Blurring the page input and hiding the soft
	 * input happen in every case.
	 */
	private void hideKeyboard() {
		if (isKeyboardOpen()) {
			keyboardState = -1;
			hackInput.setFocusable(false);
			hackInput.setFocusableInTouchMode(false);
			webController.scrollDownToAnswerField(keyboardHeight);
		}
		webController.blurInput();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				exerciseWebView.getWindowToken(),
				0);
	}

	private boolean isKeyboardOpen() {
		return (keyboardState == 1 && keyboardHeight > 0);
	}

	/**
	 * The blackboard fragment is created on first use and kept; later calls only show or hide the
	 * overlay, hiding the lesson while it is visible.
	 */
	final void toggleBlackboard() {
		webController.stopAllMedia();
		if (blackboardFragment == null) {
			blackboardFragment = new BlackboardFragment();
			getFragmentManager().beginTransaction().replace(R.id.exercice_overlay,
					blackboardFragment)
					.commit();
		}

		if (overlay != null) {
			if (overlay.getVisibility() != View.VISIBLE) {
				setLessonHidden(true);
				overlay.setVisibility(View.VISIBLE);

				AnalyticsTracker.sendScreenView(getActivity(),
						"Blackboard");
			} else {
				setLessonHidden(false);
				overlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes a shown calculator and then marks the question as having none.
	 */
	private void closeCalculator() {
		hideCalculatorIfOpen();
		calculatorState = 0;
	}

	@Override
	protected ItoochImageView.DisplayMode getImageMode() {
		return ItoochImageView.DisplayMode.ALL;
	}

	@Override
	public void onClicked(View button) {
		// While the lesson is hidden only the calculator button reacts, so a shown calculator can
		// still be closed.
		if (!lessonHidden || button.getId() == R.id.imageButtonCalculator) {
			switch (button.getId()) {
				case R.id.imageButtonBack:
					SoundPlayer.playSound(getActivity(), R.raw.click);
					onBackPressed();
					break;
				case R.id.imageViewOnOff:
				case R.id.takeTheTest:
					SoundPlayer.playSound(getActivity(), R.raw.click);
					// The on/off button and the take-the-test label switch between timed and free
					// mode by restarting with the opposite mode.
					restartExercise(!timedMode);
					break;
				case R.id.powerUps:
					SoundPlayer.playSound(getActivity(), R.raw.click);
					powerUps.toggle();
					break;
				case R.id.imageButtonNext:
					SoundPlayer.playSound(getActivity(), R.raw.craie);
					// Next only works while the web view is visible, which is not the case during
					// a countdown.
					if (exerciseWebView.getVisibility() == View.VISIBLE) {
						imageView.applyLayoutSize();
						imageView.showAward(savedScore, false);
						resetNextButton();
						nextQuestion(false);
					}
					break;
				case R.id.imageButtonCalculator:
					SoundPlayer.playSound(getActivity(), R.raw.click);
					// Made unclickable until showCalculator or hideCalculator turns it back on.
					button.setClickable(false);
					toggleCalculator();
					break;
				case R.id.ask_friends:
					ItoochCampaign.sendCampaignEvent(getActivity(), "Pop up monster messenger", "Display Pop up");
					SoundPlayer.playSound(getActivity(), R.raw.click);
					AskFriendsActivity.start(getActivity());
					break;
				case R.id.imageButtonBlackBoard:
					SoundPlayer.playSound(getActivity(), R.raw.click);
					toggleBlackboard();
					break;
			}
		}
	}

	@Override
	public void onExerciseLoaded(Question question, Exercise content) {
		resetNextButton();
		calculatorButton.setClickable(content.isPenalized());
		calculatorButton.setVisibility(content.isPenalized() ? View.VISIBLE : View.GONE);
		if (askFriendsButton != null) {
			askFriendsButton.setClickable(!content.isPenalized());
			askFriendsButton.setVisibility(content.isPenalized() ? View.GONE : View.VISIBLE);
		}
		if (!content.isPenalized()) {
			closeCalculator();
		} else {
			calculatorState = -1;
		}
		// In timed mode each question's time limit is added to bonusTime and starts the timer,
		// except after a switch, where the running question is replaced.
		if (timedMode && !isSwitch) {
			final int time = webController.getQuestion().getTimeLimitMillis();
			bonusTime += time;
			timer.start(time);
		}
		powerUps.bindExercise(content, questionCount);
	}

	int questionCount = 0;
	long accumulatedTime = 0;
	int correctCount = 0;
	long bonusTime = 0;

	boolean timedMode = false;

	@Override
	public void onCountDownReset(CountDownView countDownView) {
		updateLayout();
		accumulatedTime = 0;
		correctCount = 0;
		questionCount = 0;
		bonusTime = 0;
		webController.cancelLoading();
		nextQuestion(false);
		powerUpsButton.setClickable(true);
		nextButton.setClickable(true);
	}

	@Override
	public void onCountDownEvent(CountDownView countDownView,
			PowerUpManager.PowerUp powerUp) {
		// TIME stops and greys the timer; SWITCH loads another question without counting it; JOKER
		// fills text-input questions with the answer prefix and otherwise lets the page apply the
		// joker.
		switch (powerUp) {
			case TIME:
				timer.stopTimer();
				timer.setInactiveColor();
				break;
			case SWITCH:
				nextQuestion(true);
				break;
			case JOKER:
				if (webController.getQuestion()
						.isTextInput()) {
					setAnswer(webController.getQuestion()
							.getAnswerPrefix());
				} else {
					webController.useJoker();
				}
				break;
		}
	}

	/**
	 * Takes a calculator result, drops a trailing ".0" ("12.0" becomes "12", "12.5" stays), fills
	 * the answer and closes the calculator.
	 */
	public void submitAnswer(String answer) {

		String answerString = answer;
		if (answer.endsWith(".0")) {
			answerString = answer.substring(0, answer.indexOf('.'));
		}
		setAnswer(answerString);
		toggleCalculator();
	}

	@Override
	public void onAnswerChecked(boolean good) {
		hideKeyboard();
		powerUps.disableButtons();
		imageView.applyLayoutSize();
		imageView.showFeedback(good);
		SoundPlayer.playSound(getActivity(), good ? R.raw.win
				: R.raw.loose);
		// In timed mode a correct answer adds the timer's remaining time and counts one more
		// correct answer.
		if (timedMode) {
			timer.stopTimer();
			if (good) {
				accumulatedTime += timer.getRemainingTime();
				correctCount++;
			}
		} else {
			// In free mode a correct answer adds 3 to the stored attempts value, saves it and
			// shows it as points.
			if (good) {
				int score = playerStats.getAttempts() + 3;
				UserProgressDao dao = new UserProgressDao(getActivity());
				playerStats.setAttempts(score);
				playerStats.setStartTime(playerId);
				dao.update(playerStats);
				mExerciseInfo.setPoints(playerStats.getAttempts());
			}

			// The ready popup is shown at most once per exercise: the flag, keyed by the exercise
			// image name, defaults to true and is set false on first read.
			if (mExerciseInfo.advanceChecker(good)) {
				boolean showFirsTime = preferences
						.getBoolean(exercise.getImageName(), true);
				preferences.setBoolean(exercise.getImageName(),
						false);
				if (showFirsTime) {
					Context ctx = getActivity();
					Intent i = new Intent(ctx,
							ReadyPopupActivity.class);
					startActivityForResult(i, RESULT_POPUP);
					getActivity().overridePendingTransition(R.anim.zoom_appear,
							R.anim.zoom_disappear);
				}
			}
		}
	}

	@Override
	public boolean handleTouch(MotionEvent ev) {
		boolean consumed = true;
		super.handleTouch(ev);
		hideKeyboard();
		if (adsManager != null && adsLayout.isExpanded()) {
			int x = (int) Math.round(ev.getX());
			int y = (int) Math.round(ev.getY());
			if (x > adsLayout.getLeft()
					&& x < adsLayout.getRight()
					&& y > adsLayout.getTopPosition()
					&& y < adsLayout.getBottomPosition()) {
				if (adsLayout.hitsChild(ev))
					return consumed;
				consumed = false;
			} else {
				adsLayout.collapse();
				consumed = false;
			}
		}
		return consumed;
	}

	@Override
	public String onSaved(String exceptionTitle) {
		String webViewContent = null;
		if (webController.getQuestion() != null) {
			webViewContent = webController.getQuestion()
					.toString();
		}
		FeedbackActivity.startFeedback(getActivity(), exceptionTitle,
				webViewContent);
		return exceptionTitle;
	}

	/**
	 * Removing all handler messages also cancels a pending re-enable of Next and the delayed
	 * start.
	 */
	public void stopAllTimers() {
		timer.stopTimer();
		handler.removeCallbacksAndMessages(null);
		countDown.cancel();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void unbindListeners() {
		// API 16 added removeOnGlobalLayoutListener; older versions only have the deprecated name.
		if (Build.VERSION.SDK_INT >= 16)
			exerciseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			exerciseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		onOffButton
				.setOnTouchListener(null);
		if (topPanel != null)
			topPanel.setOnPanelListener(null);
		exerciseWebView
				.setOnKeyListener(null);
		exerciseWebView.setOnTouchListener(null);
		answerField
				.setOnKeyListener(null);
		countDown.setOnCountDownDelegate(null);
		View[] listenedClickables = new View[]{
				powerUpsButton, backButton, nextButton,
				calculatorButton, onOffButton, takeTheTest, askFriendsButton
		};
		for (View view : listenedClickables) {
			if (view != null) {
				view.setOnClickListener(null);
			}
		}
		if (blackboardButton != null) {
			blackboardButton.setOnClickListener(null);
		}

	}

	@Override
	public void onFreeAnswerSubmitted(String answer) {
		hackInput.setText(answer);
		hackInput.setSelection(answer.length());
	}

	@Override
	public void onKeyboardShown() {
		// The field starts from the page's own value, which a new question empties.
		webController.requestAnswerValue();
		// State 0 means requested but not yet measured; onGlobalLayout moves it to 1 once the
		// window shrinks.
		keyboardState = 0;
		hackInput.setFocusable(true);
		hackInput.setFocusableInTouchMode(true);
		hackInput.requestFocus();
		hackInput.setSelection(hackInput.getText().length());
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		// The soft keyboard is opened on the hidden input, not the web view.
		imm.showSoftInput(hackInput, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onKeyboardHidden() {
		hideKeyboard();
	}

	@Override
	public void onBackPressed() {
		if (TutorialFragment.shown) {
			tutorial.dismiss();
		} else {
			if (overlay.getVisibility() == View.VISIBLE) {
				toggleBlackboard();
				return;
			}
			if (calculatorContainer.getVisibility() == View.VISIBLE
					|| ((topPanel != null) ? topPanel
							.isOpen() : false)) {
				toggleCalculator();
				return;
			}
		}
		if (timedMode && adsManager != null) {
			BannerAdController.showInterstitial(getActivity());
		}
		stopAllTimers();
		getNavigationActivity().showPageByKey(
				exercise.getThumbnailName());

	}

	@Override
	public void onNumericKeyboardShown() {
		answerField.requestFocus();
	}

	@Override
	public void onBannerShown() {
		if (!ScreenUtils.isXLargeScreen()) {
			getNavigationActivity().getDrawerHandle()
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBannerHidden() {
		// The handle stays hidden while the lesson is hidden, so this does not undo
		// setLessonHidden.
		if (!ScreenUtils.isXLargeScreen() && !lessonHidden) {
			getNavigationActivity().getDrawerHandle()
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTutorialShown() {
		setLessonHidden(true);
	}

	@Override
	public void onTutorialClosed() {
		setLessonHidden(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Confirming the ready popup starts a timed run.
			case RESULT_POPUP:
				switch (resultCode) {
					case Activity.RESULT_OK:
						restartExercise(true);
						break;
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The controller is told about hardware keyboard changes before the framework handles the
		// change.
		webController.onHardKeyboardChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered only for a fragment made with newInstance, and onDestroy
		// unregisters them under the same condition.
		if (exercise != null) {
			setPendingText(getString(R.string.exercice_activty));
			preferences = AppPreferences.getInstance(getActivity());
			playerId = preferences.getLongValue("player_id");
			playerKey = preferences.getContentUid();
			BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_ASKED, calculatorReceiver);
			BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.BLACKBOARD_ASKED, blackboardReceiver);
			BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_MODE_CHANGED,
					calculatorModeReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_exercice, container, false);
	}

	@Override
	public void onDestroy() {
		if (exercise == null) {
			super.onDestroy();
			return;
		}
		// Receivers are unregistered before the controller is destroyed and the fields are
		// cleared, so no broadcast arrives after that.
		BroadcastHelper.unregisterReceiver2(getActivity(), calculatorReceiver);
		BroadcastHelper.unregisterReceiver2(getActivity(), blackboardReceiver);
		BroadcastHelper.unregisterReceiver2(getActivity(), calculatorModeReceiver);
		calculatorReceiver = null;
		blackboardReceiver = null;
		resetClickRunnable = null;
		handler = null;
		preferences = null;
		webController.destroy();
		webController = null;
		playerStats = null;
		exercise = null;
		timer = null;
		playerKey = null;
		exerciseWebView = null;
		answerField = null;
		hackInput = null;
		countDown = null;
		questionCounter = null;
		ticker = null;
		chapterTitle = null;
		nextButton = null;
		exerciseLayout = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Timers stop and listeners are removed while the views still exist; the web view client
		// is detached so the page no longer calls back.
		if (exercise != null) {
			stopAllTimers();
			unbindListeners();
			exerciseWebView.setWebViewClient(null);
			if (adsManager != null) {
				adsManager.destroy();
			}
		}
		super.onDestroyView();
	}

	@Override
	public
	void onGlobalLayout() {
		// Runs only when a keyboard was requested or is shown; the keyboard counts as shown once
		// the window loses more than an eighth of the screen height.
		if (keyboardState == 0 || keyboardState == 1) {
			int screenHeight = exerciseLayout.getRootView().getHeight();
			Rect r = new Rect();
			exerciseLayout.getWindowVisibleDisplayFrame(r);
			// Example: root height 1920 and visible frame 1100 give heightDiff 820, above 1920/8 =
			// 240. A requested keyboard is then marked shown, its height stored and the page
			// scrolled up by 820.
			int heightDiff = screenHeight - (r.bottom - r.top);
			boolean isKeyboardShown = heightDiff > screenHeight / 8;
			if (isKeyboardShown && keyboardState == 0) {
				keyboardState = 1;
				keyboardHeight = heightDiff;
				webController
						.scrollUpToAnswerField(heightDiff);
			} else if (!isKeyboardShown && keyboardState == 1
					&& keyboardHeight > 0) {
				hideKeyboard();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
		webController.stopAllMedia();
		if (adsManager != null)
			adsManager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The delayed start is scheduled only on the first resume, so returning to the fragment
		// does not restart the exercise.
		if (isFirstResume) {
			isFirstResume = false;
			scheduleStart();
		}
		if (adsManager != null)
			adsManager.registerConnectivityReceiver();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.exercise == null) {
			return;
		}
		// Setup order matters: progress loads before views are found, the controller exists before
		// restartExercise uses it, and listeners are bound last, once every view is set.
		lessonHidden = false;
		UserProgressDao dao = new UserProgressDao(
				getActivity());
		playerStats = dao.findOrCreateProgress(playerId,
				playerKey);
		savedScore = playerStats.getLevel();

		findViews();
		getFragmentManager().beginTransaction()
				.replace(R.id.calculatorContainer, new CalculatorFragment()).commit();
		calculatorContainer.setVisibility(View.INVISIBLE);
		// The calculator button stays hidden until onExerciseLoaded decides from the content
		// whether it is shown.
		calculatorButton.setVisibility(View.INVISIBLE);

		answerField.setInputType(answerField.getInputType() | 524288);
		hackInput.setInputType(hackInput.getInputType() | 524288);

		mExerciseInfo.setPoints(
				playerStats.getAttempts());

		chapterTitle.setText(exercise.getName());
		showLessonFragment(exercise);
		exerciseWebView = (WebView) getView().findViewById(
				R.id.webViewExercice);

		webController = new ExerciseWebViewClient(this, exerciseWebView,
				exercise);
		webController.initHtmlEngine();
		webController.setListener(this);
		restartExercise(timedMode);
		updateLayout();
		bindListeners();
		if (preferences.hasTutorial()) {
			tutorial = new TutorialFragment();
			tutorial.setListener(this);
			getFragmentManager().beginTransaction()
					.replace(R.id.tutorialLayout, tutorial).commit();
		}
		if ((BannerAdController.shouldShowAds(getActivity()))) {
			adsManager = new BannerAdController(getActivity(), adsLayout);
			adsManager.setListener(this);
			// On extra-large screens the web view's bottom margin is the banner height.
			if (ScreenUtils.isXLargeScreen()) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) exerciseWebView.getLayoutParams();
				p.bottomMargin = adsManager.getBannerHeight();
			}
		}
	}

}

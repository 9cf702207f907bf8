/*
 * Shows the result screen after an exercise and steps the player through stages with the Next
 * button: the score breakdown, then a level-up and belt stage when one applies, then the
 * next-chapter and unlock stage or an end message, and finally leaves. onCreate loads the player's
 * stored points and level. onViewCreated runs populateResults to work out the bonuses, save the
 * best grade and the new running total, and fill the views, then binds the buttons and starts
 * animateResults. Every reveal is a Runnable posted on the shared delayHandler with a growing
 * delay; onNextPressed and clearViews cancel any still pending. clearViews nulls the view fields,
 * so code that touches views must not run after it.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.RatingActivity;
import com.pelrotia.app.francais4e.ScorePopupActivity;
import com.pelrotia.app.francais4e.database.CampaignSelector;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Chapter;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BeltUtils;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ImageUtils;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.keyboard.GradeScale;
import com.pelrotia.app.francais4e.util.powerups.CoinUtils;
import com.pelrotia.app.francais4e.util.social.FacebookShare;
import com.pelrotia.app.francais4e.util.social.GooglePlusShare;
import com.pelrotia.app.francais4e.widget.AutoResizeTextView;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;
import com.pelrotia.app.francais4e.widget.ImageViewColorFilter;
import com.pelrotia.app.francais4e.widget.ItoochImageView;

import java.io.File;
import java.io.InputStream;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ResultFragment.class.getName();
    /**
     * Created in onCreate; the lifecycle methods below forward activity results, pause, resume,
     * state saving, stop and destroy to it.
     */
    FacebookShare billingHelper;
    /**
     * Connected in onResume and disconnected in onStop.
     */
    GooglePlusShare activityTracker;
    /**
     * File written by setupShare from the belt image; clearViews deletes it when it is set.
     */
    String beltImagePath;
    /**
     * Completion percent for the chapter's thumbnail-name key; at 100 the second stage shows the
     * end message and leaving goes to the home screen.
     */
    int percentUnlocked;
    /**
     * Read from the "player_id" preference; it goes into the time field of UserResult to find this
     * player's record and into the progress start time.
     */
    private long playerId;
    /**
     * Loaded or created in onCreate; populateResults writes the new level and point total back
     * through UserProgressDao.
     */
    Session2 progress;
    /**
     * Set to level + 1 when this run levels the player up, otherwise to -1; onNextPressed and the
     * belt checks treat -1 as "no level-up".
     */
    int levelNumber;
    int timeBonus;

    //Activity elements
    TextView resultTitle;
    /**
     * Looked up and filled only on screens that are not XLarge, so on XLarge it stays null.
     */
    AutoResizeTextView pointsView;
    TextView levelView;
    ImageView beltImage;
    TextView goodAnswerView;
    TextView goodAnswerPointsView;
    TextView timeBonusLabel;
    TextView timeBonusPointsView;
    TextView strikeBonusLabel;
    TextView strikeBonusPointView;
    TextView totalLabel;
    TextView totalPointsView;
    TextView nextChapterHeader;
    TextView nextChapterView;
    TextView levelUpHeader;
    TextView beltUnlockedView;
    TextView percentUnlockedView;

    ButtonColorFilter restartTestButton;
    ButtonColorFilter backToHomeButton;
    ButtonColorFilter restartChapterButton;
    ImageViewColorFilter nextButton;
    ButtonColorFilter unlockAllButton;
    ButtonColorFilter startChapterButton;
    ImageView horizontalSeparator;
    ItoochImageView beltBottomView;

    /**
     * Point total loaded from progress.getAttempts(); animateResults raises it one step per earned
     * point to drive the counter.
     */
    int points = 0;
    /**
     * Level before this run, loaded from progress; the new level is kept in levelNumber.
     */
    int level = 0;
    /**
     * Holds the startOfTest argument of newInstance and is the divisor of the time bonus.
     */
    long testDuration = 0;
    /**
     * Holds the endOfTest argument of newInstance and is the dividend of the time bonus.
     */
    long elapsedTime = 0;
    int goodAnswers = 0;
    /**
     * Either 0 or 100, decided in populateResults.
     */
    int strikeBonus = 0;
    int totalPoints = 0;
    Category chapter = null;
    String playerKey = null;
    /**
     * Stage counter for onNextPressed: 0 is the score breakdown, 1 the unlock or end-message
     * stage, and any higher value leaves the screen.
     */
    int nextStep = 0;
    Category nextChapter = null;
    int retryCount = 1;
    /**
     * All reveal tasks are posted here, so a single removeCallbacksAndMessages(null) cancels every
     * pending animation step.
     */
    private final transient Handler delayHandler = new Handler();
    private boolean allChaptersDone = false;

    /**
     * Values are stored in fields rather than an arguments Bundle; if the fragment is rebuilt
     * through its empty constructor, chapter stays null and onCreate and onViewCreated skip their
     * work.
     */
    public static BaseFragment newInstance(Category chapter, int goodAnswers,
                                           long endOfTest, long startOfTest) {

        ResultFragment newInstance = new ResultFragment();
        newInstance.chapter = chapter;
        newInstance.goodAnswers = goodAnswers;
        newInstance.elapsedTime = endOfTest;
        newInstance.testDuration = startOfTest;
        return newInstance;
    }

    /**
     * Final stage, used instead of the unlock stage when the theme is 100% complete or there is no
     * next chapter. A completed theme shows the end_theme text, a line break and the title of the
     * Chapter found by the chapter's thumbnail name, plus the laurel; otherwise end_chapter is
     * shown. Only the home button is offered.
     */
    private void showEndMessage(Boolean themeCompleted) {
        hideAllViews();
        beltBottomView.applyLayoutSize();
        if (beltUnlockedView != null) {
            beltUnlockedView.setVisibility(View.INVISIBLE);
        }
        TextView tvEndMessage = (TextView) getView().findViewById(R.id.tvThemeTitle);
        tvEndMessage.setTypeface(FontManager.getDefaultTypeface());
        String textMessage;
        if (themeCompleted) {
            Logger.info(TAG, "Theme is completed");
            Chapter embeddedTheme = (new PageDao(getActivity())).findByUniqueId(
                    chapter.getThumbnailName());
            String themeName = getResources().getString(R.string.end_theme)
                    + System.getProperty("line.separator");
            textMessage = themeName
                    + embeddedTheme.getTitle();
            beltBottomView.showLaurel();
        } else {
            textMessage = getResources().getString(
                    R.string.end_chapter);
        }
        tvEndMessage.setText(textMessage);
        backToHomeButton.setVisibility(View.VISIBLE);
        tvEndMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the lesson from the given name and the current chapter's thumbnail name, then replaces
     * this screen with an ExerciseFragment, passing restart through.
     */
    private void openTheme(String themeName, boolean restart) {
        BaseFragment fragment = ExerciseFragment.newInstance((new LessonDao(getActivity())).findByIds(
                themeName,
                chapter.getThumbnailName()), restart);
        getNavigationActivity().showFragment(fragment);
    }

    /**
     * Called when a test is completed. This method calculates the result and
     * display them to the user.
     */
    private void populateResults() {

        // Score given to a record created on a first attempt.
        int oldScore = 0;
        int grade = GradeScale.thresholdAt(goodAnswers);
        // elapsedTime / testDuration is whole-number long division done before the multiply, e.g.
        // grade 3, elapsedTime 120000 and testDuration 60000 give 3 * 2 * 2 = 12; a testDuration
        // of 0 would throw ArithmeticException.
        timeBonus = (int) (grade * 2 * (elapsedTime / testDuration));

        // Ten points per correct answer, e.g. 5 correct give 50.
        int nbPointsGoodAnswers = goodAnswers * 10;

        NoteDao resultDao = new NoteDao(getActivity());
        UserResult result = new UserResult();
        result.setName(chapter.getImageName());
        result.setTime(playerId);
        // Matches the stored record by chapter image name and playerId, the same two fields a new
        // record gets below.
        UserResult currentUserResult = resultDao.getByExample(result);

        boolean inserting = false;
        // First attempt: build a record at score 0, written below when grade is at least that
        // score.
        if (currentUserResult == null) {
            currentUserResult = new UserResult();
            currentUserResult.setLabel(chapter.getThumbnailName());
            currentUserResult.setName(chapter.getImageName());
            currentUserResult.setScore(oldScore);
            currentUserResult.setTime(playerId);
            inserting = true;
        }

        // A perfect run of 6 earns 100 extra points unless the stored score is exactly 20.
        if (goodAnswers == 6 && currentUserResult.getScore() != 20)
            strikeBonus = 100;

        // For example a time bonus of 12, 60 for six answers and the 100 strike bonus give 172.
        totalPoints = timeBonus + nbPointsGoodAnswers + strikeBonus;

        UserProgressDao progressDao = new UserProgressDao(getActivity());
        //check if player level up
        if (GradeScale.isPassing(goodAnswers) &&
                currentUserResult.getScore() < 13) {
            // Reached only when this run passes and the stored score, read before it is updated
            // below, is under 13; the order matters because the update could lift it past that
            // limit. A coin is also granted.
            levelNumber = (level + 1);
            progress.setLevel(levelNumber);
            CoinUtils.addCoin(getActivity());
        } else {
            levelNumber = -1;
        }

        // Keeps the best grade: the record is written only when this grade equals or beats the
        // stored score, so a weaker run leaves it unchanged.
        if (currentUserResult.getScore() <= grade) {
            currentUserResult.setScore(grade);
            if (inserting) {
                resultDao.insert(currentUserResult);
            } else {
                currentUserResult.setLabel(chapter.getThumbnailName());
                currentUserResult.setName(chapter.getImageName());
                resultDao.update(currentUserResult);
            }
        }
        // Uses the score as it stands after the update above; nextChapterView is looked up only
        // inside this branch, so it stays null when no next chapter is found.
        if (GradeScale.reachesFourthThreshold(
                currentUserResult.getScore()) || GradeScale.isPassing(goodAnswers)) {
            nextChapter = CampaignSelector.create(getActivity()).
                    findNext(chapter);
            if (nextChapter != null) {
                String chapterFifNextName = nextChapter.getName();
                nextChapterView = (TextView) getView().findViewById(R.id.textViewNextChapter);
                nextChapterView.setText(chapterFifNextName);
            }
        }

        progress.setStartTime(playerId);
        // Saves the new running total while points still holds the old value, e.g. 500 + 172
        // stores 672; animateResults then counts points up to that same total.
        progress.setAttempts(points + totalPoints);

        progressDao.update(progress);

        pointsView = (AutoResizeTextView) getView().findViewById(R.id.textViewNbPoints);
        // The points, level and belt views are filled only on screens that are not XLarge; on
        // XLarge pointsView and levelView stay null, which is why onResume checks them.
        if (!ScreenUtils.isXLargeScreen()) {
            String pointsValue = NetworkUtils.formatNumber(points) +
                    System.getProperty("line.separator") +
                    getResources().getString(R.string.points_caps);
            pointsView = (AutoResizeTextView) getView().findViewById(R.id.textViewNbPoints);
            pointsView.setText(pointsValue);

            this.levelView = (TextView) getView().findViewById(R.id.textViewLevel);
            String levelValue = getResources().
                    getString(R.string.level).toUpperCase(AppSettings.getLocale()) +
                    System.getProperty("line.separator") +
                    level;
            levelView.setText(levelValue);

            this.beltImage = (ImageView) getView().findViewById(R.id.imageViewbelt);
            // At level 1 the belt image from the layout is kept.
            if (level != 1) {
                int imageWhite = BeltUtils.getBeltImageId(level);
                beltImage.setImageResource(imageWhite);
            }
        }

        this.goodAnswerView = (TextView) getView().findViewById(R.id.textViewGoodAnswser);
        String message = getResources().getQuantityString(R.plurals.good_answer, goodAnswers, goodAnswers);
        goodAnswerView.setText(message);

        this.goodAnswerPointsView = (TextView) getView().findViewById(R.id.textViewGoodAnswerPoints);
        goodAnswerPointsView.setText(Integer.toString(nbPointsGoodAnswers));

        this.timeBonusLabel = (TextView) getView().findViewById(R.id.textViewTimeBonus);
        this.timeBonusPointsView = (TextView) getView().findViewById(R.id.textViewTimeBonusPoints);
        timeBonusPointsView.setText(Integer.toString(timeBonus));

        this.strikeBonusLabel = (TextView) getView().findViewById(R.id.textViewStrikeBonus);
        this.strikeBonusPointView = (TextView) getView().findViewById(R.id.textViewStrikeBonusPoint);
        // With no strike bonus the value view keeps its layout text and is never revealed.
        if (strikeBonus != 0) {
            strikeBonusPointView.setText(Integer.toString(strikeBonus));
        }

        this.totalLabel = (TextView) getView().findViewById(R.id.textViewTotal);
        this.totalPointsView = (TextView) getView().findViewById(R.id.textViewTotalPoint);
        totalPointsView.setText(Integer.toString(totalPoints));

        this.levelUpHeader = (TextView) getView().findViewById(R.id.textViewLevelUpHeader);
        // Built even when levelNumber is -1, e.g. "LEVEL -1 UNLOCKED", but only revealed by
        // animateLevelUp, which runs only after a level-up.
        String levelUpMsg = getResources().getString(R.string.level).
                toUpperCase(AppSettings.getLocale()) +
                " " + levelNumber + " " +
                getResources().
                getString(R.string.unlocked).
                toUpperCase(AppSettings.getLocale());
        levelUpHeader.setText(levelUpMsg);

        // beltUnlockedView is looked up only at a belt threshold, so elsewhere it stays null and
        // later code checks it.
        if (BeltUtils.isBeltThreshold(levelNumber)) {
            String unlockedBeltMessage = BeltUtils.getUnlockedBeltMessage(levelNumber, getActivity());
            this.beltUnlockedView = (TextView) getView().findViewById(R.id.textBeltUnlocked);
            beltUnlockedView.setText(unlockedBeltMessage);
        }

        percentUnlocked = ContentManager.getCompletionPercent(getActivity(),
                chapter.getThumbnailName());
        this.percentUnlockedView = (TextView) getView().findViewById(R.id.textPercentUnlocked);
        String unlockedPercentMessage = percentUnlocked +
                "% " + getResources().getString(R.string.percentUnlocked);
        percentUnlockedView.setText(unlockedPercentMessage);

        if (percentUnlocked == 100)
            allChaptersDone = true;

        this.nextChapterHeader = (TextView) getView().findViewById(R.id.textViewNextChapterHeader);
        if (nextChapter != null) {
            nextChapterHeader.setText(getResources().getString(R.string.next_chapter));
        } else {
            nextChapterHeader.setText("");
        }

        // Every breakdown row starts hidden; animateResults reveals them one after another.
        goodAnswerView.setVisibility(View.INVISIBLE);
        goodAnswerPointsView.setVisibility(View.INVISIBLE);
        timeBonusLabel.setVisibility(View.INVISIBLE);
        timeBonusPointsView.setVisibility(View.INVISIBLE);
        strikeBonusLabel.setVisibility(View.INVISIBLE);
        strikeBonusPointView.setVisibility(View.INVISIBLE);
        totalLabel.setVisibility(View.INVISIBLE);
        totalPointsView.setVisibility(View.INVISIBLE);

        // Screens 480 px wide or less get 30 sp text; the later views are null-checked because
        // each may not have been looked up.
        if (ScreenUtils.getScreenSize(getActivity()).x <= 480) {
            //biggersize for small screen
            goodAnswerView.setTextSize(30);
            goodAnswerPointsView.setTextSize(30);
            timeBonusLabel.setTextSize(30);
            timeBonusPointsView.setTextSize(30);
            strikeBonusLabel.setTextSize(30);
            strikeBonusPointView.setTextSize(30);
            totalLabel.setTextSize(30);
            totalPointsView.setTextSize(30);
            if (nextChapterView != null)
                nextChapterView.setTextSize(30);
            if (levelUpHeader != null)
                levelUpHeader.setTextSize(30);
            if (beltUnlockedView != null)
                beltUnlockedView.setTextSize(30);
            if (percentUnlockedView != null)
                percentUnlockedView.setTextSize(30);
        }
    }

    @Override
    public void onClicked(View v) {
        // Dispatches on view id; the home button of the end message uses ClickDelegateListener
        // rather than this method.
        super.onClicked(v);
        if (v.getId() == R.id.imageButtonBack) {
            onBackPressed();
        } else if (v.getId() == R.id.imageButtonNext) {
            onNextPressed();
        } else if (v.getId() == R.id.imageViewUnlockAllChapter) {
            openStore();
        } else if (v.getId() == R.id.imageViewStartChapter) {
            // The start button is only revealed when nextChapter is non-null.
            openTheme(nextChapter.getImageName(), false);
        } else if (v.getId() == R.id.imageViewRestartTest) {
            openTheme(chapter.getImageName(), true);
        } else if (v.getId() == R.id.imageViewRestartChapter) {
            openTheme(chapter.getImageName(), false);
        }
    }

    final void onNextPressed() {
        // Cancels what the current stage still has pending so its views do not appear over the
        // next stage.
        delayHandler.removeCallbacksAndMessages(null);
        switch (nextStep) {
            case 0:
                // With a level-up and more than 3 correct answers, show the level-up stage.
                // Without a level-up, nextStep becomes 1 and the recursive call runs case 1 at
                // once. If neither holds, nextStep stays at 0. The rating screen is launched after
                // whichever branch ran.
                if (goodAnswers > 3 && levelNumber != -1) {
                    //Will show level up screen
                    nextStep++;
                    animateLevelUp();
                } else if (levelNumber == -1) {
                    //Will show unlock chapters
                    nextStep++;
                    onNextPressed();
                }
                RatingActivity.launch(getActivity());
                break;
            case 1:
                // Same rule as the end-message choice: 100% completion or no next chapter ends
                // with a message, otherwise the next chapter is offered.
                if (percentUnlocked == 100 || nextChapter == null)
                    showEndMessage(percentUnlocked == 100);
                else
                    showUnlockChapters();
                break;
            default:
                goToNextScreen();
                break;
        }
    }

    /**
     * Timeline without the strike row: answers at 1200 ms and 1250 ms, time bonus at 2450 ms and
     * 2500 ms, total at 3700 ms and 3750 ms, then the counter from 4950 ms. The strike row adds
     * 1200 ms to everything after it.
     */
    private void animateResults() {
        beltBottomView.showAward(level, false);
        long delay = 1200;
        delayHandler.postDelayed(new RevealTask(goodAnswerView), delay);
        delay += 50; //reading time
        delayHandler.postDelayed(new RevealTask(goodAnswerPointsView), delay);
        delay += 1200; //reading time
        delayHandler.postDelayed(new RevealTask(timeBonusLabel), delay);
        delay += 50; //reading time
        delayHandler.postDelayed(new RevealTask(timeBonusPointsView), delay);
        // strikeBonus is nonzero only after six correct answers, so this row appears only on a
        // perfect run that earned the bonus.
        if (goodAnswers == 6 && strikeBonus != 0) {
            delay += 1200; //reading time
            delayHandler.postDelayed(new RevealTask(strikeBonusLabel), delay);
            delay += 50; //reading time
            delayHandler.postDelayed(new RevealTask(strikeBonusPointView), delay);
        }
        delay += 1200; //reading time
        delayHandler.postDelayed(new RevealTask(totalLabel), delay);
        delay += 50; //reading time
        delayHandler.postDelayed(new RevealTask(totalPointsView), delay);
        boolean firstRun = true;
        delay += 1200; //reading time;
        if (!ScreenUtils.isXLargeScreen()) {
            // Posts one step per earned point, 10 ms apart, so 172 points count for 1.72 s. points
            // reaches its final value right away while the text catches up. Only the first step
            // plays the strike sound. On XLarge screens pointsView is null and the counter is
            // skipped.
            for (int ptIdx = 0; ptIdx < totalPoints; ++ptIdx) {
                points += 1;
                String pointsValue = NetworkUtils.formatNumber(points) + System.getProperty("line.separator") + getResources().getString(R.string.points_caps);
                delayHandler.postDelayed(new RevealTask(pointsValue, pointsView, firstRun), delay);
                firstRun = false;
                delay += 10;
            }
        }
        delay += 500;
        delayHandler.postDelayed(new StatsUpdateRunnable(this), delay);
        // Under 4 correct answers there is no Next button: the total row is moved under the time
        // bonus row and the restart buttons appear 700 ms later. Otherwise RefreshRunnable runs
        // after an extra 2 s.
        if (goodAnswers < 4) {
            delay += 700;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) totalLabel.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.textViewTimeBonus);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.textViewTimeBonus);
            layoutParams = (RelativeLayout.LayoutParams) totalPointsView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.textViewTimeBonusPoints);

            delayHandler.postDelayed(new RevealTask(restartTestButton), delay);
            delayHandler.postDelayed(new RevealTask(restartChapterButton), delay);
            nextButton.setVisibility(View.INVISIBLE);
            horizontalSeparator.setImageResource(R.drawable.results_vertical_separator_small);
            horizontalSeparator.setVisibility(View.VISIBLE);
        } else {
            delayHandler.postDelayed(new RefreshRunnable(this), delay + 2000); //2 sec grace period
        }
    }

    /**
     * Replaces the breakdown with the level-up award. The header and LevelLabelUpdater run at 1200
     * ms, the belt text at 2400 ms when a belt is reached, and the percent at 3800 ms with a belt
     * or 2400 ms without. ReloadRunnable follows 3 s after the last reveal.
     */
    private void animateLevelUp() {
        hideAllViews();
        beltBottomView.applyLayoutSize();
        beltBottomView.showAward(level, true);
        long delay = 1200;
        delayHandler.postDelayed(new RevealTask(levelUpHeader), delay);
        delayHandler.postDelayed(new LevelLabelUpdater(this), delay);

        // ImageUpdater is posted only when the screen is not XLarge, since beltImage is looked up
        // only there. The score popup is launched only when the rating screen cannot be shown.
        if (BeltUtils.isBeltThreshold(levelNumber)) {
            boolean tabletLayout = ScreenUtils.isXLargeScreen();
            delay += 1200; //reading time
            delayHandler.postDelayed(new RevealTask(beltUnlockedView), delay);
            delay += 200; //reading time
            if (!tabletLayout) {
                delayHandler.postDelayed(new ImageUpdater(this), delay);
            }
            if (!RatingActivity.canShowRating(getActivity()))
                ScorePopupActivity.launch(getActivity());
            setupShare();
        } else {
            // Without a belt message the percent line is placed right under the header so no gap
            // is left.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    percentUnlockedView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.textViewLevelUpHeader);
        }
        delay += 1200; //reading time
        delayHandler.postDelayed(new RevealTask(percentUnlockedView), delay);

        delayHandler.postDelayed(new ReloadRunnable(this),
                delay + 3000);
    }

    /**
     * Reveals the next chapter header at 1200 ms and its name at 2400 ms. The start button comes
     * 1200 ms later when the chapter is available. The unlock button takes the next slot when
     * in-app purchase is possible and the content is not yet unlocked.
     */
    private void showUnlockChapters() {
        hideAllViews();
        if (nextChapter != null) {
            long delay = 1200;
            delayHandler.postDelayed(new RevealTask(nextChapterHeader), delay);
            delay += 1200; //reading time
            delayHandler.postDelayed(new RevealTask(nextChapterView), delay);
            if (CampaignSelector.create(getActivity()).isAvailable(nextChapter)) {
                delay += 1200; //reading time
                delayHandler.postDelayed(new RevealTask(startChapterButton), delay);
            }
            boolean showUnlockButton = BillingManager.isInAppAvailable(getActivity()) &&
                    !ContentManager.isContentAvailable(getActivity(), chapter.getThumbnailName());
            if (showUnlockButton) {
                delay += 1200; //reading time
                int strResId = AppSettings.isFullVersion() ? R.string.full_version :
                        R.string.unlock_all_chapters;
                unlockAllButton.setText(strResId);
                if (!AppSettings.isFullVersion()) {
                    // getTextSize returns pixels, so setting it back in COMPLEX_UNIT_PX shrinks
                    // the text to 80%, e.g. 40 px becomes 32 px.
                    unlockAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (unlockAllButton.getTextSize() * 0.8));
                }
                delayHandler.postDelayed(new RevealTask(unlockAllButton), delay);
            }
        }
    }

    /**
     * Uses INVISIBLE so hidden rows keep their space and the other views do not shift, while the
     * Next button is removed with GONE. Must run before clearViews, which nulls these fields.
     */
    private void hideAllViews() {
        horizontalSeparator.setVisibility(View.INVISIBLE);
        goodAnswerView.setVisibility(View.INVISIBLE);
        goodAnswerPointsView.setVisibility(View.INVISIBLE);
        timeBonusLabel.setVisibility(View.INVISIBLE);
        timeBonusPointsView.setVisibility(View.INVISIBLE);
        strikeBonusLabel.setVisibility(View.INVISIBLE);
        strikeBonusPointView.setVisibility(View.INVISIBLE);
        totalLabel.setVisibility(View.INVISIBLE);
        totalPointsView.setVisibility(View.INVISIBLE);
        restartTestButton.setVisibility(View.INVISIBLE);
        restartChapterButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
        levelUpHeader.setVisibility(View.INVISIBLE);
        if (beltUnlockedView != null) {
            beltUnlockedView.setVisibility(View.INVISIBLE);
        }
        percentUnlockedView.setVisibility(View.INVISIBLE);
    }

    private void setupShare() {
        // Needs both the app's share flag and the user's preference.
        if (AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.SHARE_ENABLED)
                && AppPreferences.getInstance(getActivity()).isShareEnabled()) {
            View shareButton = getView().findViewById(R.id.share);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new RetryClickListener(this));
            View facebookButton = getView().findViewById(R.id.shareFacebook);
            View twitterButton = getView().findViewById(R.id.shareTwitter);
            View googleButton = getView().findViewById(R.id.shareGoogle);
            String beltName = getString(BeltUtils.getBeltStringId(levelNumber)).toLowerCase(AppSettings.getLocale());
            String shareMessage = getString(R.string.share_score_end_test, totalPointsView.getText(),
                    chapter.getName(), beltName);
            // The belt image is decoded from its stream and saved under the belt name; its path is
            // kept so clearViews can delete it. A failure is only logged, and sharing goes on
            // without the image.
            try {
                InputStream stream = BeltUtils.openBeltImage(getActivity(), levelNumber);
                beltImagePath = ImageUtils.saveDrawable(getActivity().getBaseContext(),
                        Drawable.createFromStream(stream, null), beltName);
                stream.close();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "Error while getting belt image", e);
            }
            facebookButton.setOnClickListener(new FacebookShareListener(this, shareMessage));
            twitterButton.setOnClickListener(new TwitterShareListener(this, beltName));
            googleButton.setOnClickListener(new ScoreShareListener(this, shareMessage));
            // The three share buttons start unclickable; animateShareButtons makes them clickable
            // when it fans them out.
            facebookButton.setClickable(false);
            twitterButton.setClickable(false);
            googleButton.setClickable(false);
        }
    }

    /**
     * Reveals one view when run and plays the sound for that view's id. For the points counter it
     * also sets the given text, and strikeSound is true only for the first counter step.
     */
    private class RevealTask implements Runnable {
        private final View view;
        private String text = null;
        private boolean strikeSound = false;

        public RevealTask(View view) {
            this.view = view;
        }

        public RevealTask(String text, TextView view) {
            this(view);
            this.text = text;
        }

        public RevealTask(String text, TextView view, boolean strikeSound) {
            this(text, view);
            this.strikeSound = strikeSound;
        }


        @Override
        public void run() {
            // The total only plays the strike sound on XLarge screens, where the counter that
            // normally plays it is skipped.
            view.setVisibility(View.VISIBLE);
            // Play the sound matching the revealed view
            if (view.getId() == R.id.textViewGoodAnswser ||
                    view.getId() == R.id.textViewTimeBonus ||
                    view.getId() == R.id.textViewStrikeBonus) {
                SoundPlayer.playSound(getActivity(), R.raw.points);
            } else if (view.getId() == R.id.textViewNbPoints) {
                if (strikeSound)
                    SoundPlayer.playSound(getActivity(), R.raw.strike);
                ((TextView) view).setText(text);
            } else if (view.getId() == R.id.textViewLevelUpHeader) {
                SoundPlayer.playSound(getActivity(), R.raw.level_up);
            } else if (view.getId() == R.id.textBeltUnlocked) {
                SoundPlayer.playSound(getActivity(), R.raw.achievement);
            } else if (view.getId() == R.id.textViewTotalPoint && ScreenUtils.isXLargeScreen()) {
                SoundPlayer.playSound(getActivity(), R.raw.strike);
            }
        }
    }

    final void animateShareButtons() {
        View facebookButton = getView().findViewById(R.id.shareFacebook);
        View twitterButton = getView().findViewById(R.id.shareTwitter);
        View googleButton = getView().findViewById(R.id.shareGoogle);
        // The first button's alpha is the open or closed state: at 0 the buttons fan out and turn
        // opaque, otherwise they slide back to their resting place and fade out.
        boolean visible = facebookButton.getAlpha() == 0f;
        int alpha = visible ? 1 : 0;
        // On XLarge the buttons spread in an arc (left, up and slightly right, up and right) with
        // staggered starts. Elsewhere they slide left in a row by 4.75, 3 and 1.25 of their
        // widths.
        if (ScreenUtils.isXLargeScreen()) {
            facebookButton.animate().setDuration(150)
                    .setStartDelay(visible ? 0 : 100)
                    .translationX(visible ? -facebookButton.getMeasuredWidth() : 0)
                    .alpha(alpha);
            twitterButton.animate().setDuration(150)
                    .setStartDelay(50)
                    .translationY(visible ? -twitterButton.getMeasuredHeight() : 0)
                    .translationX(visible ? (twitterButton.getMeasuredHeight() * .5f) : 0)
                    .alpha(alpha);
            googleButton.animate().setDuration(150)
                    .setStartDelay(visible ? 100 : 0)
                    .translationX(visible ? googleButton.getMeasuredWidth() : 0)
                    .translationY(visible ? -googleButton.getMeasuredWidth() : 0)
                    .alpha(alpha);
        } else {
            beltBottomView.applyLayoutSize();
            facebookButton.animate().setDuration(150)
                    .setStartDelay(visible ? 0 : 100)
                    .translationX(visible ? -facebookButton.getMeasuredWidth() * 4.75f : 0)
                    .alpha(alpha);
            twitterButton.animate().setDuration(150)
                    .setStartDelay(visible ? 0 : 100)
                    .translationX(visible ? -twitterButton.getMeasuredWidth() * 3f : 0)
                    .alpha(alpha);
            googleButton.animate().setDuration(150)
                    .setStartDelay(visible ? 0 : 100)
                    .translationX(visible ? -googleButton.getMeasuredWidth() * 1.25f : 0)
                    .alpha(alpha);
        }
        // Clickable only while shown, so hidden buttons take no taps.
        facebookButton.setClickable(visible);
        twitterButton.setClickable(visible);
        googleButton.setClickable(visible);
    }

    public void goToNextScreen() {
        // Clears first so pending tasks stop and the saved belt image is deleted before the screen
        // changes.
        clearViews();
        if (allChaptersDone)
            getNavigationActivity().showHome();
        else
            getNavigationActivity().showPageByKey(chapter.getThumbnailName());
    }

    public void clearViews() {
        delayHandler.removeCallbacksAndMessages(null);
        // Can run twice, from goToNextScreen and then from onDestroyView; the second run finds an
        // empty handler, and File.delete just returns false for a file already gone.
        if (beltImagePath != null)
            new File(beltImagePath).delete();
        resultTitle = null;
        pointsView = null;
        levelView = null;
        goodAnswerView = null;
        goodAnswerPointsView = null;
        timeBonusLabel = null;
        timeBonusPointsView = null;
        strikeBonusLabel = null;
        strikeBonusPointView = null;
        totalLabel = null;
        totalPointsView = null;
        nextChapterView = null;
        levelUpHeader = null;
        beltUnlockedView = null;
        percentUnlockedView = null;
        startChapterButton = null;
        unlockAllButton = null;
        nextButton = null;
        beltImage = null;
        restartTestButton = null;
        restartChapterButton = null;
        nextChapterHeader = null;
        horizontalSeparator = null;
    }

    public void hideUnlockButton() {
        // Acts only while the unlock button is shown and the content has since become available,
        // putting the start button in its place.
        if (unlockAllButton.getVisibility() == View.VISIBLE &&
                ContentManager.isContentAvailable(getActivity(), chapter.getThumbnailName())) {
            unlockAllButton.setVisibility(View.GONE);
            startChapterButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // An interstitial may show before leaving, when ads apply.
        if (BannerAdController.shouldShowAds(getActivity())) {
            BannerAdController.showInterstitial(getActivity());
        }
        goToNextScreen();
    }

    /**
     * Registered in onCreate for the STORE_CLOSED event and unregistered in onDestroy.
     */
    private final BroadcastReceiver storeClosedReceiver = new RefreshReceiver(this);

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        billingHelper.onActivityResult2(requestCode, responseCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only for a fragment built by newInstance. It snapshots points and level from the
        // stored progress for the player id and content uid before populateResults uses them.
        if (chapter != null) {
            setPendingText(getString(R.string.result_activity));
            playerId = AppPreferences.getInstance(getActivity()).
                    getLongValue("player_id");
            playerKey = (AppPreferences.getInstance(getActivity()).
                    getContentUid());
            progress = (new UserProgressDao(getActivity())).findOrCreateProgress(
                    playerId,
                    playerKey);
            points = progress.getAttempts();
            level = progress.getLevel();
            billingHelper = new FacebookShare(getActivity());
            billingHelper.onCreate(savedInstanceState);
            activityTracker = new GooglePlusShare(getActivity());
            BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.STORE_CLOSED, storeClosedReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the view to the container itself.
        return inflater.inflate(R.layout.activity_result, container, false);
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null)
            billingHelper.onDestroy();
        BroadcastHelper.unregisterReceiver2(getActivity(), storeClosedReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending reveal tasks so none runs against views that are being destroyed.
        clearViews();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        billingHelper.onPause();
    }

    @Override
    public void onResume() {
        billingHelper.onResume();
        activityTracker.connect();
        // The null checks follow which fields may be unset: nextChapterView without a next
        // chapter, pointsView and levelView on XLarge, and beltUnlockedView without a belt
        // threshold.
        if (nextChapterView != null)
            nextChapterView.setTypeface(FontManager.getDefaultTypeface());
        resultTitle.setTypeface(FontManager.getDefaultTypeface());
        if (pointsView != null)
            pointsView.setTypeface(FontManager.getDefaultTypeface());
        if (levelView != null)
            levelView.setTypeface(FontManager.getDefaultTypeface());
        goodAnswerView.setTypeface(FontManager.getDefaultTypeface());
        goodAnswerPointsView.setTypeface(FontManager.getDefaultTypeface());
        timeBonusLabel.setTypeface(FontManager.getDefaultTypeface());
        timeBonusPointsView.setTypeface(FontManager.getDefaultTypeface());
        if (strikeBonusLabel != null)
            strikeBonusLabel.setTypeface(FontManager.getDefaultTypeface());
        if (strikeBonusPointView != null)
            strikeBonusPointView.setTypeface(FontManager.getDefaultTypeface());
        totalLabel.setTypeface(FontManager.getDefaultTypeface());
        totalPointsView.setTypeface(FontManager.getDefaultTypeface());
        levelUpHeader.setTypeface(FontManager.getDefaultTypeface());
        if (beltUnlockedView != null)
            beltUnlockedView.setTypeface(FontManager.getDefaultTypeface());
        percentUnlockedView.setTypeface(FontManager.getDefaultTypeface());
        nextChapterHeader.setTypeface(FontManager.getDefaultTypeface());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        billingHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        billingHelper.onStop();
        activityTracker.disconnect();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateResults goes first because it looks up and fills the text views. animateResults
        // goes last because it uses the buttons, separator and belt view bound here.
        if (chapter != null) {
            populateResults();
            resultTitle = (TextView) getView().findViewById(R.id.textViewResultTitle);

            ((ImageView) getView().findViewById(R.id.imageButtonBack)).setOnClickListener(this);
            nextButton = (ImageViewColorFilter) getView().findViewById(R.id.imageButtonNext);
            nextButton.setOnClickListener(this);
            startChapterButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewStartChapter);
            startChapterButton.setOnClickListener(this);
            unlockAllButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewUnlockAllChapter);
            unlockAllButton.setOnClickListener(this);
            restartTestButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewRestartTest);
            restartTestButton.setOnClickListener(this);
            restartChapterButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewRestartChapter);
            restartChapterButton.setOnClickListener(this);
            horizontalSeparator = (ImageView) getView().findViewById(R.id.imageViewHorizontalSep);
            beltBottomView = (ItoochImageView) getView().findViewById(R.id.imageViewBeltBottom);
            backToHomeButton = (ButtonColorFilter) getView().findViewById(R.id.imageViewBackToHome);
            backToHomeButton.setOnClickListener(new ClickDelegateListener(this));
            animateResults();
        }
    }
}

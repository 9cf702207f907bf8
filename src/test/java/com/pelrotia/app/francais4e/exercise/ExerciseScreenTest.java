package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.AtoochConstants;
import com.pelrotia.app.francais4e.ImageDisplayerActivity;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.ModalActivity;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.ReadyPopupActivity;
import com.pelrotia.app.francais4e.RatingActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.model.Exercise;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.widget.ChapterRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Plays chapters as a user would. Robolectric runs no script, so the tests open the itooch://
 * addresses that the exercise page opens when the user acts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class ExerciseScreenTest {
    /**
     * Set by start, or by a test directly; holds the drawers, the keyboard view and the overlays
     * that lie outside the exercise fragment.
     */
    private NavigationActivity activity;
    /**
     * Set by openChapter, and again by tests that reopen the screen; view() looks up only inside
     * this fragment's view.
     */
    private ExerciseFragment exercise;

    /** Opens the given free chapter of the given theme from the home screen. */
    private void openChapter(int theme, int chapter) throws Exception {
        // theme is a child index in the ListTheme container and chapter an index among the list's
        // ChapterRow views.
        ThemeListExitFragment home = Launcher.until(activity, ThemeListExitFragment.class);
        ((ViewGroup) home.getView().findViewById(R.id.ListTheme)).getChildAt(theme).performClick();
        ChapterListFragment list = Launcher.until(activity, ChapterListFragment.class);
        Launcher.views(list.getView(), ChapterRow.class).get(chapter).performClick();
        exercise = Launcher.until(activity, ExerciseFragment.class);
        // Three steps let the exercise fragment load its first question before the caller touches
        // it.
        for (int i = 0; i < 3; i++)
            Launcher.step(activity);
    }

    private void start(int theme, int chapter) throws Exception {
        activity = Launcher.startApp();
        openChapter(theme, chapter);
        // Dismisses the tutorial overlay, which is shown on the first visit only.
        click(activity.findViewById(R.id.ready));
    }

    private void click(View view) throws Exception {
        view.performClick();
        // One step after each click lets the work the click posts run before the next assertion.
        Launcher.step(activity);
    }

    private View view(int id) {
        return exercise.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private WebView web() {
        return (WebView) view(R.id.webViewExercice);
    }

    /** What the exercise page opens as the user acts. */
    private void page(String url) {
        // Calling shouldOverrideUrlLoading directly sends the address to the app's handler just as
        // a navigation from the page would, without loading anything.
        WebViewClient client = shadowOf(web()).getWebViewClient();
        client.shouldOverrideUrlLoading(web(), url);
    }

    private Exercise question() {
        return exercise.webController.getQuestion();
    }

    private static String kind(Exercise question) {
        // Text inputs are named by keyboard type, e.g. STANDARDKEYBOARD or NUMERICKEYBOARD, and
        // other questions by exercise type, e.g. MULTIPLECHOICE or TEXTSELECTION.
        return question.isTextInput() ? question.getKeyboardType().name() : question.getExerciseType().name();
    }

    /** The right answer, as the page reports it. */
    private void answerRight() throws Exception {
        // Reports the page as loaded first, because the answer is sent after that report.
        page("itooch://loadExercice/finished");
        // URLEncoder turns spaces into "+", so they are rewritten as %20 and a "_" is appended;
        // e.g. "mauvaise réponse" is sent as mauvaise%20r%C3%A9ponse_.
        page(question().isTextInput()
                ? "itooch://question/answer/" + URLEncoder.encode(question().getExpectedAnswer(), "UTF-8").replace("+", "%20") + "_"
                : "itooch://question/answer/true");
    }

    /** Taps the key of the app's number keyboard that types the given code. */
    private void key(int code) throws Exception {
        KeyboardView keyboard = activity.findViewById(R.id.keyboardview);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // A digit char passes as its character code, e.g. '4' as 52, which is matched against
            // each key's first code.
            if (key.codes[0] == code) {
                // Touches the middle of the key in the keyboard's own coordinates, which are
                // offset by its padding.
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f, y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down event on the same point, so the view
                // reads the pair as one tap.
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                Launcher.step(activity);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** Answers right until a question of the given kind comes, and lets its page load. */
    private void goOnTo(String kind) throws Exception {
        // Each question of another kind is answered right and passed, so the points total goes up
        // along the way.
        while (!kind(question()).equals(kind)) {
            answerRight();
            next();
        }
        page("itooch://loadExercice/finished");
    }

    /** The page, asked to submit, sends the value that it was given; goes on and returns the points that it scored. */
    private int submit(String value) throws Exception {
        // The points are read before next() is called, because the next question would change the
        // display.
        int before = Integer.parseInt(text(R.id.textViewNbPoints));
        page("itooch://question/answer/" + URLEncoder.encode(value, "UTF-8").replace("+", "%20") + "_");
        int points = Integer.parseInt(text(R.id.textViewNbPoints)) - before;
        next();
        return points;
    }

    /** Answers the chapter's next number question on the app's keyboard; returns the points it scores. */
    private int typeNumber(boolean right) throws Exception {
        goOnTo("NUMERICKEYBOARD");
        page("itooch://keyboard/numeric/show");
        Launcher.step(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboardview).getVisibility());
        // Appending "7" always makes the number differ from the expected one, so the answer is
        // wrong.
        String number = right ? question().getExpectedAnswer() : question().getExpectedAnswer() + "7";
        for (char digit : number.toCharArray())
            key(digit);
        assertEquals(number, text(R.id.decimalEditText));
        // Each key press is expected both to show the number in the app's field and to push it
        // into the page through setFreeAnswerFieldValue.
        assertEquals("javascript:setFreeAnswerFieldValue(\"" + number + "\");", shadowOf(web()).getLastLoadedUrl());
        // The done key must hide the number keyboard before the answer is sent.
        key(Keyboard.KEYCODE_DONE);
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
        return submit(number);
    }

    /** Answers the chapter's next text question on the system keyboard; returns the points it scores. */
    private int typeText(boolean right) throws Exception {
        goOnTo("STANDARDKEYBOARD");
        page("itooch://keyboard/show");
        // the page hands over its field's value, empty on a new question
        assertEquals("javascript:getAnswerFieldValue();", shadowOf(web()).getLastLoadedUrl());
        // The "_" with nothing before it hands over an empty value, which is what a new question's
        // field holds.
        page("itooch://answer-field/_");
        EditText field = (EditText) view(R.id.editTextHack);
        assertTrue(field.isFocused());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        String text = right ? question().getExpectedAnswer() : "mauvaise réponse";
        // Commits the text through the field's input connection, as the system keyboard would, so
        // that the app mirrors it into the page.
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        assertEquals("javascript:setFreeAnswerFieldValue(\"" + text + "\");", shadowOf(web()).getLastLoadedUrl());
        return submit(text);
    }

    private void next() throws Exception {
        for (int i = 0; i < 3; i++)
            Launcher.step(activity);
        click(view(R.id.imageButtonNext));
    }

    @Test
    public void theTutorialShowsOnTheFirstVisitOnly() throws Exception {
        activity = Launcher.startApp();
        openChapter(0, 0);
        assertNotNull(activity.findViewById(R.id.ready));
        click(activity.findViewById(R.id.ready));
        // Dismissing the tutorial removes its view from the activity.
        assertNull(activity.findViewById(R.id.ready));

        activity.onBackPressed();
        ChapterListFragment list = Launcher.until(activity, ChapterListFragment.class);
        Launcher.views(list.getView(), ChapterRow.class).get(0).performClick();
        exercise = Launcher.until(activity, ExerciseFragment.class);
        Launcher.step(activity);
        // Reopening the same chapter from its list must not show the tutorial a second time.
        assertNull(activity.findViewById(R.id.ready));
    }

    @Test
    public void everyKindOfQuestionIsCheckedAndEachRightAnswerScoresThreePoints() throws Exception {
        start(1, 0);
        Set<String> kinds = new HashSet<>();
        int points = 0;
        // Stops once four kinds have been seen, or after 20 questions so that the loop cannot run
        // on for ever.
        for (int i = 0; i < 20 && kinds.size() < 4; i++) {
            kinds.add(kind(question()));
            answerRight();
            // Each right answer must add exactly 3 to the displayed total.
            points += 3;
            assertEquals(String.valueOf(points), text(R.id.textViewNbPoints));
            next();
        }
        assertEquals(Set.of("MULTIPLECHOICE", "TEXTSELECTION", "STANDARDKEYBOARD", "NUMERICKEYBOARD"), kinds);

        page("itooch://loadExercice/finished");
        page("itooch://question/answer/false");
        next();
        page("itooch://loadExercice/finished");
        // A wrong answer is sent in the form the current question expects: an encoded text for
        // text inputs, false otherwise.
        page("itooch://question/answer/" + (question().isTextInput() ? "mauvaise%20r%C3%A9ponse_" : "false"));
        // After two wrong answers the total is still the one the right answers reached.
        assertEquals(String.valueOf(points), text(R.id.textViewNbPoints));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHintWithItsPictureTheSolutionAndAZoomedPictureOpenTheirWindows() throws Exception {
        // Read-aloud is switched on so that the hint window should show its read-aloud button.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSpeechSynthesis(true);
        start(0, 0);
        // the free chapter's question with a picture
        while (question().getFeedbackCorrect() == null) {
            answerRight();
            next();
        }
        page("itooch://loadExercice/finished");
        page("itooch://question/hint");
        Intent hint = Launcher.started(ModalActivity.class);
        assertEquals("Hint", hint.getStringExtra("MODAL_TYPE"));
        assertNotNull(hint.getStringExtra("MODAL_IMAGE"));

        // the popup's page finds the files that it loads beside it, and shows its read-aloud button
        ActivityController<ModalActivity> window = Robolectric.buildActivity(ModalActivity.class, hint).setup();
        ModalActivity popup = window.get();
        File modal = new File(popup.getFilesDir(), "html/modal.html");
        String html = Files.readString(modal.toPath());
        for (String file : new String[]{"itooch.css", "jquery-1.7.2.min.js", "script.js", "text-to-speech.js"}) {
            // modal.html must name each asset in quotes, and each asset must be a non-empty file
            // in the same directory.
            assertTrue(file, html.contains("\"" + file + "\"") && new File(modal.getParentFile(), file).length() > 0);
        }
        String speech = Files.readString(new File(modal.getParentFile(), "text-to-speech.js").toPath());
        assertTrue(speech.contains("displayButtonForHint:") && speech.contains("allOff:"));
        WebView page = popup.findViewById(R.id.webViewModal);
        // Robolectric does not finish page loads on its own, so onPageFinished is called by hand
        // to set off the call that shows the button.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("javascript:TextToSpeech.displayButtonForHint();", shadowOf(page).getLastLoadedUrl());
        // Finishing the popup's lifecycle here stops it from lingering while the exercise screen
        // goes on.
        window.pause().stop().destroy();

        // The solution is asked for after a wrong answer, and its window must carry the question's
        // getHint text.
        page("itooch://question/answer/false");
        page("itooch://question/solution");
        Intent solution = Launcher.started(ModalActivity.class);
        assertEquals("Solution", solution.getStringExtra("MODAL_TYPE"));
        assertEquals(question().getHint(), solution.getStringExtra("MODAL_TEXT"));

        // One step lets the solution window's start settle before the zoom address is sent.
        Launcher.step(activity);
        // The zoom address carries the encoded path of the feedback picture inside the exported
        // content for F4E.
        page("itooch://image/zoom/" + URLEncoder.encode(FileUtils.getExportSubPath(activity, "F4E") + "/images/" + question().getFeedbackCorrect(), "UTF-8"));
        Activity zoomed = Robolectric.buildActivity(ImageDisplayerActivity.class, Launcher.started(ImageDisplayerActivity.class)).setup().get();
        ViewGroup picture = zoomed.findViewById(R.id.linearLayoutImageContainer);
        // The picture is loaded after the activity starts, so the test waits until the container
        // holds one child.
        assertTrue(Launcher.await(() -> picture.getChildCount() == 1));
        assertNotNull(((ImageView) picture.getChildAt(0)).getDrawable());
    }

    @Test
    public void theTimedTestCountsDownAsksSixQuestionsThenScoresTheChapterAndAsksForARating() throws Exception {
        start(1, 0);
        click(view(R.id.takeTheTest));
        // The countdown starts at 3, and the six steps that follow run it out before the first
        // question.
        assertEquals("3", text(R.id.textViewCountdown));
        for (int i = 0; i < 6; i++)
            Launcher.step(activity);
        // The counter must show 1/6 through 6/6 as the right answers move the test on.
        for (int i = 1; i <= 6; i++) {
            assertEquals(i + "/6", text(R.id.textViewTestQuestionNb));
            answerRight();
            next();
        }
        ResultFragment result = Launcher.until(activity, ResultFragment.class);
        for (int i = 0; i < 12; i++)
            Launcher.step(activity);
        // Six right answers are expected to show 60 good-answer points.
        assertEquals("60", ((TextView) result.getView().findViewById(R.id.textViewGoodAnswerPoints)).getText().toString());

        UserResult note = new UserResult();
        note.setName("F4E.T2.C1");
        // The note is looked up by chapter id and by the player id that is stored through setTime.
        note.setTime(AppPreferences.getInstance(activity).getLongValue("player_id"));
        // The same test must also store a chapter score of 20.
        assertEquals(20, new NoteDao(activity).getByExample(note).getScore());

        click(result.getView().findViewById(R.id.imageButtonNext));
        for (int i = 0; i < 8; i++)
            Launcher.step(activity);
        assertNotNull(Launcher.started(RatingActivity.class));

        activity.onBackPressed();
        ChapterListFragment chapters = Launcher.until(activity, ChapterListFragment.class);
        // the 20/20 chapter alone has its star
        List<ChapterRow> rows = Launcher.views(chapters.getView(), ChapterRow.class);
        // Only the chapter scored 20/20 shows its star; the second row keeps its star invisible.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imageViewStared).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.imageViewStared).getVisibility());
        activity.onBackPressed();
        ThemeListExitFragment home = Launcher.until(activity, ThemeListExitFragment.class);
        View conjugaison = ((ViewGroup) home.getView().findViewById(R.id.ListTheme)).getChildAt(1);
        // The theme's counter then shows one of its two chapters as done.
        assertEquals("1/2", ((TextView) conjugaison.findViewById(R.id.chaptersCount)).getText().toString());
    }

    @Test
    public void aFailedTestOffersToTakeItAgain() throws Exception {
        start(1, 0);
        click(view(R.id.takeTheTest));
        for (int i = 0; i < 7; i++)
            Launcher.step(activity);
        for (int i = 1; i <= 6; i++) {
            page("itooch://loadExercice/finished");
            // Every question is answered wrong: "x_" sends the text x, and other kinds send false.
            page(question().isTextInput() ? "itooch://question/answer/x_" : "itooch://question/answer/false");
            next();
        }
        ResultFragment result = Launcher.until(activity, ResultFragment.class);
        for (int i = 0; i < 12; i++)
            Launcher.step(activity);
        View again = result.getView().findViewById(R.id.imageViewRestartTest);
        // A failed test must offer the restart button on its result screen.
        assertEquals(View.VISIBLE, again.getVisibility());
        click(again);
        exercise = Launcher.until(activity, ExerciseFragment.class);
        for (int i = 0; i < 8; i++)
            Launcher.step(activity);
        // Restarting opens a new test that counts again from 1/6.
        assertEquals("1/6", text(R.id.textViewTestQuestionNb));
    }

    @Test
    public void fourRightAnswersOfferTheTestOncePerChapter() throws Exception {
        start(1, 0);
        for (int i = 0; i < 4; i++) {
            answerRight();
            next();
        }
        // Four right answers in a row must open the popup that offers the test.
        assertNotNull(Launcher.started(ReadyPopupActivity.class));
        for (int i = 0; i < 4; i++) {
            answerRight();
            next();
        }
        // Four more right answers in the same chapter must not open the popup again.
        assertNull(Launcher.started(ReadyPopupActivity.class));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void theBlackboardOpensOverTheExerciseOfAWideScreen() throws Exception {
        start(1, 0);
        click(view(R.id.imageButtonBlackBoard));
        View overlay = activity.findViewById(R.id.exercice_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay.findViewById(R.id.finger_paint_view_finger_paint));
        // Back closes the overlay rather than leaving the exercise.
        activity.onBackPressed();
        Launcher.step(activity);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void thePowerUpsSwitchTheQuestionStopTheTimeAndGiveAHint() throws Exception {
        start(1, 0);
        click(view(R.id.takeTheTest));
        for (int i = 0; i < 7; i++)
            Launcher.step(activity);
        page("itooch://loadExercice/finished");

        Exercise before = question();
        click(view(R.id.powerUps));
        click(view(R.id.powerSwitch));
        // The switch power-up replaces the question without moving the counter past 1/6.
        assertNotEquals(before, question());
        assertEquals("1/6", text(R.id.textViewTestQuestionNb));

        page("itooch://loadExercice/finished");
        click(view(R.id.powerUps));
        click(view(R.id.powerTime));
        String time = text(R.id.textViewTimeLeft);
        for (int i = 0; i < 4; i++)
            Launcher.step(activity);
        // After the time power-up, four steps must leave the remaining time unchanged.
        assertEquals(time, text(R.id.textViewTimeLeft));

        // Passes questions until a text input comes, since the joker fills the answer field only
        // for one.
        while (!question().isTextInput()) {
            answerRight();
            next();
            page("itooch://loadExercice/finished");
        }
        click(view(R.id.powerUps));
        click(view(R.id.powerJoker));
        // The joker puts the question's answer prefix into the answer field.
        assertEquals(question().getAnswerPrefix(), ((TextView) view(R.id.decimalEditText)).getText().toString());
    }

    @Test
    public void theCalculatorOpensInItsPanelAndGivesItsResultAsTheAnswer() throws Exception {
        start(0, 0);
        // Passes questions until a penalized one comes, and the test expects that question to show
        // the calculator button.
        while (question().isPenalized() == false) {
            answerRight();
            next();
        }
        page("itooch://loadExercice/finished");
        assertEquals(View.VISIBLE, view(R.id.imageButtonCalculator).getVisibility());
        click(view(R.id.imageButtonCalculator));
        assertTrue(((com.pelrotia.app.francais4e.widget.Panel) view(R.id.topPanel)).isOpen());

        // Taps 1 + 2 = and then copy, so 3 should become the typed answer.
        for (int key : new int[]{R.id.Button1, R.id.ButtonAdd, R.id.Button2, R.id.ButtonEqual, R.id.buttonCopy})
            click(view(key));
        assertEquals("3", ((TextView) view(R.id.decimalEditText)).getText().toString());
    }

    @Test
    public void theLessonOpensFromTheMenuOfAnExerciseInTheLeftDrawerAndZooms() throws Exception {
        start(1, 0);
        // the right menu of an exercise offers the lesson, and neither the settings nor, with no ads, the messenger
        activity.toggleRightMenu();
        Launcher.step(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.settings).getVisibility());
        assertEquals(View.GONE, view(R.id.ask_friends).getVisibility());
        click(activity.findViewById(R.id.lesson));
        WebView lesson = activity.findViewById(R.id.lesson_frame).findViewById(R.id.webViewExercice);
        // The lesson frame must load present.html from a local file.
        assertTrue(new File(shadowOf(lesson).getLastLoadedUrl().substring("file://".length())).getName().equals("present.html"));

        // Reads the stored lesson text size, with ITEM_SIZE as the default when nothing has been
        // stored yet.
        int size = AppPreferences.getInstance(activity).getInt("TEcmIgjJWE$l7CqL", AtoochConstants.ITEM_SIZE);
        LessonFragment fragment = (LessonFragment) activity.getFragmentManager().findFragmentById(R.id.lesson_frame);
        fragment.zoomIn();
        assertEquals(size + 1, AppPreferences.getInstance(activity).getInt("TEcmIgjJWE$l7CqL", AtoochConstants.ITEM_SIZE));
        // zoomIn stores size + 1 and sends it divided by 10 to the page; e.g. a size of 14 would
        // become 15 and v(1.5).
        assertEquals("javascript:function vv() { v(" + (size + 1) / 10f + ") } vv()", shadowOf(lesson).getLastLoadedUrl());
    }

    @Test
    public void answersTypedOnTheAppsNumberKeyboardAndOnTheSystemKeyboardAreMarkedRightOrWrong() throws Exception {
        start(1, 0);
        // Each call passes on to the next question of its kind, so the right and wrong answers go
        // to different questions; right scores 3 and wrong 0.
        assertEquals(3, typeNumber(true));
        assertEquals(0, typeNumber(false));
        assertEquals(3, typeText(true));
        assertEquals(0, typeText(false));
    }
}

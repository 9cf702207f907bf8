package com.pelrotia.app.francais4e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.francais4e.util.AccountUtils;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.KeyboardUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.license2.FeedbackClient;
import com.pelrotia.app.francais4e.util.license2.FeedbackClient.FeedbackDraft;
import com.pelrotia.app.francais4e.util.license2.FeedbackClient.FeedbackType;
import com.pelrotia.app.francais4e.widget.BaseActivity;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Feedback form page
 * <p>
 * Users can fill in the form and submit the feedback.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Extra key names
     */
    private static final String EXTRA_NAME_SCREENSHOT = "ActivityFeedBack:screenShotFeedback";
    private static final String EXTRA_QUESTION_ID = "ActivityFeedBack:questionId";

    /**
     * SharedPreferences identifier for last used email address (feedback)
     */
    private static final String IDENTIFIER_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK =
            "ActivityFeedBack:sharedPreferencesFeedback";
    /**
     * Key identifier for last used email address (feedback)
     */
    private static final String KEY_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK =
            IDENTIFIER_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK + ":lastEmailUsed";

    /**
     * ImageView for the like / dislike buttons
     */
    private ImageView likeImage;
    private ImageView dislikeImage;

    /**
     * ImageView for the feedback types buttons
     */
    private ImageView bravoImage;
    private ImageView bugImage;
    private ImageView ideaImage;

    /**
     * ImageView for the screenshot attached button
     */
    private ImageView screenshotImage;

    /**
     * TextView for custom font
     */
    private TextView likeLabel;
    private TextView subjectLabel;
    private TextView emailLabel;
    private TextView messageLabel;

    /**
     * Auto complet Text View for email
     */
    private AutoCompleteTextView emailInput;

    /**
     * Edit text of the feedback form
     */
    private EditText messageInput;

    /**
     * Feedback data to be submitted
     */
    private FeedbackDraft feedbackData;

    /**
     * Feedback sending
     */
    private RelativeLayout requestLayout;

    /**
     * Feedback form
     */
    private RelativeLayout feedbackLayout;

    /**
     * Feedback sending result
     */
    private RelativeLayout resultLayout;

    /**
     * Send button view
     */
    private ButtonColorFilter sendButton;

    /**
     * Rating layout
     */
    private LinearLayout ratingLayout;

    /**
     * Sending result character
     */
    private ImageView resultCharacter;
    private TextView resultTitle;

    /**
     * Text of the thanks
     */
    private TextView resultThanks;

    /**
     * True if feedback was sent, false otherwise
     */
    private boolean feedbackSent = false;

    /**
     * True if the screen is large
     */
    private boolean largeScreen;

    /**
     * True if user accepts to add rating, false otherwise
     */
    private boolean ratingAccepted = false;

    /**
     * Start this activity to give feedback with a screenshot attached.
     *
     * @param context            The parent context
     * @param screenshotFilename The filename of the screenshot to attach
     */
    public static void startWithScreenshot(Context context, String screenshotFilename) {
        // No question ID is passed, so the activity falls back to "N/A" when it builds the draft
        // in onCreate.
        startFeedback(context, screenshotFilename, null);
    }

    /**
     * Start this activity to give feedback with the question ID
     * and a screenshot attached (optional)
     *
     * @param context    The parent context
     * @param filename   The filename of the screenshot to attach
     * @param questionId The question number
     */
    public static void startFeedback(Context context, String filename, String questionId) {
        // Both extras are always put, even when null. onCreate therefore sees non-null extras and
        // takes the branch that builds a draft with a generated screenshot name.
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(EXTRA_NAME_SCREENSHOT, filename);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);

        context.startActivity(intent);
    }

    /**
     * Get the last email address used or an empty string
     */
    public static String getLastEmailUsed(Context context) {
        // The same preference file and key are used by saveLastEmailUsed. Changing either name
        // loses the email stored earlier.
        SharedPreferences preferences =
                context.getSharedPreferences(IDENTIFIER_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK,
                        Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved yet. onCreate relies on this: a zero length makes
        // it fall back to the device accounts.
        return preferences.getString(KEY_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK, "");
    }

    /**
     * Save the last email address used
     *
     * @param email The email address
     */
    public static void saveLastEmailUsed(Context context, String email) {
        SharedPreferences preferences =
                context.getSharedPreferences(IDENTIFIER_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK,
                        Context.MODE_PRIVATE);
        Editor editorPreferences = preferences.edit();
        // apply() writes asynchronously, so a read right after this call in the same process still
        // sees the new value.
        editorPreferences.putString(KEY_SHARE_PREFERENCES_LAST_EMAIL_FEEDBACK, email).apply();
    }

    /**
     * Set screenshot attached
     *
     * @param cameraOn If the screenshot is attached or not
     */
    private void setScreenshotAttached(boolean cameraOn) {
        // Switch the image screenshot according to the camera on or off
        if (cameraOn) {
            // The image and the draft flag are changed together, so the toggle picture always
            // matches what will be submitted.
            screenshotImage.setImageResource(R.drawable.button_on);
        }
        else {
            screenshotImage.setImageResource(R.drawable.button_off);
        }
        // Set the camera on or off
        feedbackData.screenshotRequested = cameraOn;
    }

    /**
     * Validate the feedback information.
     */
    private boolean validateInput() {
        // All checks run, even after a failure, so every invalid field shows its error at once
        // instead of one per tap.
        boolean valide = true;
        // The first "required" string is fetched once and reused by the later required-field
        // checks.
        String temp = null;

        // like
        if (feedbackData.like == null) {
            temp = getString(R.string.required_field);
            likeLabel.setError(temp);
            valide = false;
        }

        // type
        if (feedbackData.type == FeedbackType.UNDEFINED) {
            if (temp == null) {
                temp = getString(R.string.required_field);
            }
            subjectLabel.setError(temp);
            valide = false;
        }

        // email address
        if (feedbackData.email.isEmpty() || !AccountUtils.isValidEmail(feedbackData.email)) {
            if (temp == null) {
                temp = getString(R.string.required_field);
            }
            emailLabel.setError(temp);
            emailInput.setError(temp);
            valide = false;
        }

        // Message requires more than 10 characters if the type is BUG or IDEA
        if ((feedbackData.type == FeedbackType.BUG || feedbackData.type == FeedbackType.IDEA) &&
                (feedbackData.message.isEmpty() || feedbackData.message.length() <= 10)) {
            // This error always uses its own text, not the shared "required" string, and it
            // overwrites temp.
            temp = getString(R.string.feedback_error_message_min_char);
            messageLabel.setError(temp);
            messageInput.setError(temp);
            valide = false;
        }
        // A true result guarantees like is non-null. The submit callback later unboxes it without
        // a null check.
        return valide;
    }

    /**
     * Show that the rating has been accepted by user
     */
    private void showRatingAccepted() {
        // Stars
        findViewById(R.id.stars).setVisibility(View.GONE);
        // Thanks
        resultThanks.setVisibility(View.INVISIBLE);
        // Rating layout
        ratingLayout.setVisibility(View.GONE);

        // Review character
        resultCharacter.setImageResource(R.drawable.ic_review_feedback_character);

        ((LayoutParams) resultTitle.getLayoutParams()).topMargin =
                !ScreenUtils.isSmallScreen() ? -100 : -50;

        ((LayoutParams) resultCharacter.getLayoutParams()).topMargin =
                !ScreenUtils.isSmallScreen() ? 90 : 50;

        // Set the height of the character
        ((LayoutParams) resultCharacter.getLayoutParams()).height = ScreenUtils.
                dpToPx(!ScreenUtils.isSmallScreen() ? (!ScreenUtils.isXLargeScreen() ? 275 : 330) : 175);

        // Title
        resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                !ScreenUtils.isXLargeScreen()
                        ? resultTitle.getTextSize() * 1.4f : 1.0f * resultTitle
                        .getTextSize());
        // Margins and sizes are set through the existing layout params. The earlier lines change
        // the params object in place, and the text size grows from its current value, e.g. 20px
        // becomes 28px on a non-large screen.
        resultTitle.setText(R.string.text_feedback_rating_result_title_ratingAccepted);
    }

    /**
     * Show that the feedback could not be sent, with the contact email address.
     */
    private void showEmailError() {
        // Thanks
        resultThanks.setVisibility(View.GONE);

        // Error character
        resultCharacter.setImageResource(R.drawable.ic_error_feedback_character);

        // Title
        String email = getString(R.string.feedback_email);
        // The support address is wrapped in a mailto link. The movement method on the next line is
        // what makes that link clickable.
        String info = getString(R.string.text_feedback_request_result_title_errorFeedback);
        resultTitle.setText(Html.fromHtml(info + " <a href=\"mailto:" + email + "\">" + email + "</a>"));
        resultTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // The size is scaled from the current value, so 20px becomes 18px. Each call shrinks the
        // text again.
        resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.9 * resultTitle.getTextSize()));
        ((LayoutParams) resultTitle.getLayoutParams()).topMargin = ScreenUtils
                .dpToPx(!ScreenUtils.isSmallScreen() ? 40 : 30);
    }

    /**
     * Show bad feedback form.
     */
    private void showBadFeedback() {
        // Thanks
        resultThanks.setVisibility(View.GONE);

        // Bad feedback character
        resultCharacter.setImageResource(R.drawable.ic_bad_feedback_character);

        // Title
        resultTitle.setText(R.string.text_feedback_request_result_title_badFeedback);
        ((LayoutParams) resultTitle.getLayoutParams()).topMargin = ScreenUtils
                .dpToPx(!ScreenUtils.isSmallScreen() ? 40 : 30);
    }

    /**
     * Show sending result
     */
    private void showSendingResult() {
        // The form is hidden and the request view shown before the network call starts. The send
        // button is only made invisible, so it keeps its place in the layout.
        feedbackLayout.setVisibility(View.GONE);

        requestLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Find all the views used in this activity and set up the listeners.
     */
    @Override
    protected void bindCloseButton() {
        // The close button is bound before the form views, since the base class handles it.
        super.bindCloseButton();

        likeImage = (ImageView) findViewById(R.id.imageViewLike);
        dislikeImage = (ImageView) findViewById(R.id.imageViewDislike);

        bravoImage = (ImageView) findViewById(R.id.imageViewBravo);
        bugImage = (ImageView) findViewById(R.id.imageViewBug);
        ideaImage = (ImageView) findViewById(R.id.imageViewIdea);

        screenshotImage = (ImageView) findViewById(R.id.imageViewAttachScreenshot);

        likeImage.setOnClickListener(this);
        dislikeImage.setOnClickListener(this);

        bravoImage.setOnClickListener(this);
        bugImage.setOnClickListener(this);
        ideaImage.setOnClickListener(this);

        screenshotImage.setOnClickListener(this);

        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback_content);
        // Touches on the form background reach onTouch, which hides the keyboard.
        feedbackLayout.setOnTouchListener(this);
    }

    /**
     * Setup typeface for all TextView in this view
     */
    public void setupTypefaces() {
        likeLabel.setTypeface(FontManager.getDefaultTypeface());
        subjectLabel.setTypeface(FontManager.getDefaultTypeface());
        emailLabel.setTypeface(FontManager.getDefaultTypeface());
        messageLabel.setTypeface(FontManager.getDefaultTypeface());

        TextView textScreenShot = (TextView) findViewById(R.id.textViewScreenShot);
        textScreenShot.setTypeface(FontManager.getDefaultTypeface());
        TextView textStar1 = (TextView) findViewById(R.id.textViewStar1);
        TextView textStar2 = (TextView) findViewById(R.id.textViewStar2);
        TextView textRequField = (TextView) findViewById(R.id.textViewRequField);
        textStar1.setTypeface(FontManager.getDefaultTypeface());
        textStar2.setTypeface(FontManager.getDefaultTypeface());
        textRequField.setTypeface(FontManager.getDefaultTypeface());

        resultTitle.setTypeface(FontManager.getDefaultTypeface());
        TextView feedBackInfo =
                (TextView) requestLayout.findViewById(R.id.tv_feedback_request_info);
        feedBackInfo.setTypeface(FontManager.getDefaultTypeface());

        resultThanks.setTypeface(FontManager.getDefaultTypeface());
    }

    /**
     * Provide the preferred screen mode used in this activity
     */
    @Override
    protected int getScreenMode() {
        return 200;
    }

    /**
     * Hide keyboard when the activity finishes.
     */
    @Override
    public void finish() {
        // The keyboard is hidden before super.finish(), while both inputs are still attached.
        KeyboardUtils.hideKeyboard(this, emailInput, messageInput);
        // A "Denied" event is recorded only when feedback was sent and the user left without
        // opening the market page.
        if (!ratingAccepted && feedbackSent) {
            AnalyticsTracker.sendButtonEvent(this, "Rating feedback", "Rating feedback Denied");
        }
        super.finish();
    }

    /**
     * Handle user back button
     */
    @Override
    public void onBackPressed() {
        // Back goes through finish() so the keyboard and analytics handling above always run.
        finish();
    }

    /**
     * Set up the layout and titles for this activity.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set title
        setPageTitle(getResources().getString(R.string.feedback_activity));
        // The title is set before super.onCreate, presumably because the base class reads it
        // there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // Find the views and bind on them
        likeLabel = (TextView) findViewById(R.id.textViewLike);
        subjectLabel = (TextView) findViewById(R.id.textViewSubject);
        emailLabel = (TextView) findViewById(R.id.textViewEmail);
        messageLabel = (TextView) findViewById(R.id.textViewMsg);
        emailInput = (AutoCompleteTextView) findViewById(R.id.editTextEmail);
        messageInput = (EditText) findViewById(R.id.editTextMsgContent);
        resultCharacter = (ImageView) findViewById(R.id.iv_feedback_request_result_character);
        resultTitle = (TextView) findViewById(R.id.tv_feedback_request_result_title);
        resultThanks = (TextView) findViewById(R.id.tv_feedback_request_result_thanks);
        requestLayout = (RelativeLayout) findViewById(R.id.rl_feedback_request);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_feedback_request_result);
        sendButton = (ButtonColorFilter) findViewById(R.id.ib_feedback_send);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_feedback_request_result_rating);

        // Bind the close button and the form listeners
        bindCloseButton();

        // Get the screen size
        largeScreen = ScreenUtils.isXLargeScreen();

        // Auto complete
        // Get last used email
        String lastEmailUsed = getLastEmailUsed(this);

        ArrayList<String> accounts;
        // The account list is only used for the initial value and the dropdown, and it is expected
        // to be non-null.
        accounts = AccountUtils.getEmailAccounts(getApplicationContext(), null);

        // Set init value selected mail
        if (lastEmailUsed.length() > 0) {
            // The last email the user typed has priority over the first device account.
            emailInput.setText(lastEmailUsed);
        }
        else if (!accounts.isEmpty()) {
            emailInput.setText(accounts.iterator().next());
        }
        emailInput.setAdapter(AccountUtils.createAccountAdapter(accounts,
                lastEmailUsed, getApplicationContext(), android.R.layout.simple_dropdown_item_1line));

        // This branch is only taken when the activity is started without any extras. startFeedback
        // always adds extras.
        if (getIntent().getExtras() == null) {
            feedbackData = new FeedbackDraft();
        }
        else {
            String filename =
                    getIntent().getExtras().getString(EXTRA_NAME_SCREENSHOT,
                            null);
            // The second argument is the device ID followed by the current time in milliseconds
            // and ".jpg", so repeated submissions get distinct names. The question ID defaults to
            // "N/A".
            feedbackData = new FeedbackDraft(filename, Secure.getString(
                    getContentResolver(), Secure.ANDROID_ID) + System.currentTimeMillis()
                    + ".jpg", getIntent().getExtras().getString(EXTRA_QUESTION_ID, "N/A"));
        }

        // Keep the keyboard hidden when the activity opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // If the activity closes without a successful send, the draft is still handed to
        // FeedbackTask. This must run before feedbackData is cleared below.
        if (!feedbackSent && feedbackData != null) {
            new FeedbackTask(this).execute(new FeedbackDraft[]{feedbackData});
        }
        likeImage = null;
        dislikeImage = null;

        bravoImage = null;
        bugImage = null;
        ideaImage = null;

        screenshotImage = null;

        likeLabel = null;
        subjectLabel = null;
        emailLabel = null;
        messageLabel = null;

        emailInput = null;
        messageInput = null;
        feedbackData = null;
        requestLayout = null;
        feedbackLayout = null;
        resultLayout = null;
        sendButton = null;
        ratingLayout = null;
        resultCharacter = null;
        resultTitle = null;
        resultThanks = null;
        super.onDestroy();
    }

    /**
     * Open the app market page so the user can rate the app
     */
    public void onRateAccepted(View v) {
        try {
            Uri marktUri = Uri.parse(getString(R.string.uri_app_market) + this.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marktUri);
            startActivity(myAppLinkToMarket);
            showRatingAccepted();
            // This flag is set only after startActivity succeeds. If no market app is found, the
            // catch runs and finish() will log "Denied".
            ratingAccepted = true;
            AnalyticsTracker.sendButtonEvent(this, "Rating feedback", "Rating feedback Accepted");
        }
        catch (Exception e) {
            Logger.errorWithThrowable(FeedbackActivity.class.getName(), "onRateAccepted", e);
            Toast.makeText(FeedbackActivity.this, R.string.err_android_market, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The user declines to rate the app
     */
    public void onRateDenied(View v) {
        // This declines through the same path as Back, so the denial analytics event is sent.
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Typefaces are reapplied on every resume, which needs all label fields already bound in
        // onCreate.
        setupTypefaces();
    }

    /**
     * Send the feedback data to the server if everything is valid, or show any encountered errors.
     */
    public void onSendFeedback(View view) {
        // Verify network first
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Nothing is validated or changed while offline, so the draft and form stay as they
            // were.
            Dialogs.showConnectionErrorDialog(this, null);
        }
        else {
            // Put the text to the correct field
            feedbackData.email = emailInput.getText().toString();
            feedbackData.message = messageInput.getText().toString();

            // Remove any old errors
            emailLabel.setError(null);
            messageLabel.setError(null);
            emailInput.setError(null);
            messageInput.setError(null);
            // validate the fields
            if (validateInput()) {
                // Saves the last email address used
                saveLastEmailUsed(getApplicationContext(), feedbackData.email);
                // This is set before submitting, so onDestroy will not queue the draft a second
                // time.
                feedbackSent = true;
                showSendingResult();
                FeedbackSubmitter task = new FeedbackSubmitter();
                task.submit(feedbackData);
            }
        }
    }

    /**
     * Set up onclick listener and handle the event when click on views
     */
    @Override
    public void onSingleClick(View view) {
        // Playing the camera on off sound (Custom sound available only for screenshot option)
        if (view.getId() == R.id.imageViewAttachScreenshot) {
            // The screenshot toggle has its own sound. Every other view, including close, plays
            // the generic click.
            SoundPlayer.playSound(this, R.raw.levier);
        }
        // Playing the click on off sound (Default sound available only for all other option )
        else {
            SoundPlayer.playSound(this, R.raw.click);
        }

        if (view.getId() == R.id.close) {
            onBackPressed();
        }
        // like
        else if (view.getId() == R.id.imageViewLike) {
            feedbackData.like = true;
            likeImage.setImageResource(R.drawable.button_feed_thumbs_up_green);
            dislikeImage.setImageResource(R.drawable.button_feed_thumbs_red_white);
        }
        // dislike
        else if (view.getId() == R.id.imageViewDislike) {
            feedbackData.like = false;
            likeImage.setImageResource(R.drawable.button_feed_thumbs_up_white);
            dislikeImage.setImageResource(R.drawable.button_feed_thumbs_red_red);
        }
        // congrats
        else if (view.getId() == R.id.imageViewBravo) {
            feedbackData.type = FeedbackType.CONGRATS;
            bravoImage.setImageResource(R.drawable.button_feed_bravo_green);
            bugImage.setImageResource(R.drawable.button_feed_bug_white);
            ideaImage.setImageResource(R.drawable.button_feed_idea_white);
            // Choosing a type resets the screenshot toggle: BUG turns it on, CONGRATS and IDEA
            // turn it off. Any manual choice made earlier is overwritten.
            setScreenshotAttached(false);
        }
        // the type of feedback is bug, the screenshot is attached
        else if (view.getId() == R.id.imageViewBug) {
            feedbackData.type = FeedbackType.BUG;
            bravoImage.setImageResource(R.drawable.button_feed_bravo_white);
            bugImage.setImageResource(R.drawable.button_feed_bug_green);
            ideaImage.setImageResource(R.drawable.button_feed_idea_white);
            setScreenshotAttached(true);
        }
        // the type of feedback is idea
        else if (view.getId() == R.id.imageViewIdea) {
            feedbackData.type = FeedbackType.IDEA;
            bravoImage.setImageResource(R.drawable.button_feed_bravo_white);
            bugImage.setImageResource(R.drawable.button_feed_bug_white);
            ideaImage.setImageResource(R.drawable.button_feed_idea_green);
            setScreenshotAttached(false);
        }
        // button attach the screenshot
        else if (view.getId() == R.id.imageViewAttachScreenshot) {
            // on
            if (!feedbackData.screenshotRequested) {
                screenshotImage.setImageResource(R.drawable.button_on);
            }
            // off
            else {
                screenshotImage.setImageResource(R.drawable.button_off);
            }
            // The image above is chosen from the old value, then the flag is flipped, so the image
            // and flag stay in step.
            feedbackData.screenshotRequested = !feedbackData.screenshotRequested;
        }
    }

    /**
     * Hide keyboard if the user touched the background
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View verifyViewForHideSoftKeyboard, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hide keyboard if the user touched the background
            KeyboardUtils.hideKeyboard(this, emailInput, messageInput);

            // Returning true consumes the touch. The background then gets no further events of
            // this gesture.
            return true;
        }
        return false;
    }

    /**
     * The submitter observes the client and shows the result when update is called.
     */
    private class FeedbackSubmitter implements Observer {

        public void submit(FeedbackDraft feedbackData) {
            // The application context is used so the client does not hold this activity.
            FeedbackClient feedbackClient = new FeedbackClient(getApplicationContext());
            feedbackClient.addObserver(this);
            feedbackClient.submitFeedback(feedbackData);
        }

        /**
         * Show the sending result once the feedback client has finished; a non-null data means an error.
         */
        @Override
        public void update(Observable observable, Object data) {
            // Hide and show layout after tasks finish
            if (resultLayout != null) {
                // Resize the layout for small screen.
                if (!largeScreen) {
                    // On non-large screens the popup is shrunk to 87% of its current height, e.g.
                    // 600px becomes 522px. Each call shrinks it again.
                    RelativeLayout layout = (RelativeLayout) FeedbackActivity.this
                            .findViewById(R.id.rl_popupFeedBackContent);
                    double height = ((LayoutParams) layout.getLayoutParams()).height;
                    ((LayoutParams) layout.getLayoutParams()).height = (int) (0.87 * height);
                }
                // resultLayout is null once onDestroy has run, so a late callback after the
                // activity is gone changes no views.
                resultLayout.setVisibility(View.VISIBLE);
                requestLayout.setVisibility(View.GONE);

                // the feedback is not properly sended
                if (data != null) {
                    // Any non-null data is treated as a failure, whatever its type.
                    showEmailError();
                }
                // if the rate function is activated
                else if (feedbackData.like && feedbackData.type != FeedbackType.BUG) {
                    // When the resource flag is off, the thank-you screen is shown directly.
                    // Otherwise the user is offered the chance to rate.
                    if (!getResources().getBoolean(R.bool.rating_feedback)) {
                        showRatingAccepted();
                    }
                    else {
                        // show rating in the layout
                        resultThanks.setVisibility(View.VISIBLE);
                        // stars
                        findViewById(R.id.stars).setVisibility(View.VISIBLE);

                        // Rating layout
                        ratingLayout.setVisibility(View.VISIBLE);

                    }
                }
                else {
                    // This covers a dislike, and also a liked BUG report.
                    showBadFeedback();
                }
            }
        }
    }
}

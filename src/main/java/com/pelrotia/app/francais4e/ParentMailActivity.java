/*
 * Popup asking for a parent's email address to subscribe it to a newsletter, started through the
 * static show method. show launches it only when no instance is open, the stored finished flag is
 * unset and the newsletter popup setting is on. The activity starts in the INITIAL stage and moves
 * to FINAL once a valid address is submitted. setState then swaps the input views for a thank-you
 * text, while NewsletterClient receives the address. onDestroy reopens show but stores the
 * finished flag, so the popup is offered once; closing it before FINAL also sends an analytics
 * event.
 */
package com.pelrotia.app.francais4e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.AccountUtils;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.KeyboardUtils;
import com.pelrotia.app.francais4e.util.license2.NewsletterClient;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.BaseActivity;

import java.util.ArrayList;

public class ParentMailActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    // ui
    private TextView title2, message, errorMessage;
    private ImageView characterImage;
    private Button submitButton;
    private AutoCompleteTextView emailField;

    /**
     * Last stage passed to setState; onDestroy reads it to tell a completed submission from a
     * popup closed early.
     */
    private Stage state;

    /**
     * Static so that show can read it: it is false from launch until onDestroy, which keeps a
     * second call from stacking another popup.
     */
    private static boolean canShow = true;

    enum Stage {
        INITIAL,
        FINAL
    }

    /**
     * Defines the state and what characteristics are applied
     * on views.
     *
     * @param stage the state need to be given to be set
     *              depending on States enum.
     */
    private void setState(Stage stage) {
        switch (stage) {
            case INITIAL:
                //nothing to do.
                break;
            // Replaces the title, message and image with the thank-you content, removes the field,
            // button and error, and centres what remains with no padding.
            case FINAL:
                title2.setText(R.string.mail_thanks);
                title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                message.setText(R.string.mail_have_fun);
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                characterImage.setImageResource(R.drawable.ic_review_feedback_character);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) characterImage.getLayoutParams();
                lParams.setMargins(0, ScreenUtils.dpToPx(30), 0, ScreenUtils.dpToPx(30));
                characterImage.setLayoutParams(lParams);
                submitButton.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                mainLayout.setGravity(Gravity.CENTER);
                mainLayout.setPadding(0, 0, 0, 0);
                break;
        }
        this.state = stage;

    }

    private static boolean hasFinished(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        return preferences.getFlag(AppPreferences.FlagKey.HAS_FINISHED_PARENT_MAIL, false);
    }

    /**
     * Display the popup if not already displayed and not currently being displayed.
     *
     * @param context a valid context (any will do)
     */
    public static void show(Context context) {
        if (shouldShow(context)) {
            Intent i = new Intent(context, ParentMailActivity.class);
            context.startActivity(i);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }

            // Not shown again until this one is destroyed
            canShow = false;
        }
    }

    // Ensure that the email is valid before to record or inform user
    private boolean validateEmail(String email) {
        boolean emailValidated = AccountUtils.isValidEmail(email);
        // The error view is only ever made visible here, so it stays shown on later attempts until
        // the FINAL stage hides it.
        if (!emailValidated) {
            errorMessage.setVisibility(View.VISIBLE);
        }
        return emailValidated;
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // This uses submitButton, so bindViews must run before it, as onCreate does; otherwise the
        // button would still be null.
        submitButton.setOnClickListener(this);
    }

    /**
     * Initiates UI elements.
     */
    private void bindViews() {
        title2 = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.mail_submit);
        emailField = (AutoCompleteTextView) findViewById(R.id.editTextEmail);
        characterImage = (ImageView) findViewById(R.id.itooch);
        errorMessage = (TextView) findViewById(R.id.mail_error_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_mail);
        bindViews();
        bindCloseButton();
        setState(Stage.INITIAL);

        // Auto completing with device possible email addresses
        ArrayList<String> devicesAddresses = AccountUtils.getEmailAccounts(getApplicationContext(), null);
        // Prefills the field with the first address AccountUtils returns, and leaves it empty when
        // the list is empty.
        if (!devicesAddresses.isEmpty()) {
            String lastSeenAddress = devicesAddresses.iterator().next();
            emailField.setText(lastSeenAddress);
        }

        // Defining listeners for editText
        emailField.setOnEditorActionListener(this);
        findViewById(R.id.parent_mail_layout).setOnTouchListener(this);

        // Keep the keyboard hidden when the popup opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        canShow = true;
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
        // The flag is stored whatever the stage, so even a popup closed without submitting is not
        // shown again.
        preferences.setFlag(AppPreferences.FlagKey.HAS_FINISHED_PARENT_MAIL, true);
        if (state != Stage.FINAL) {
            AnalyticsTracker.sendButtonEvent(this, "Racolage mail", "Racolage mail Popup closed");
        }
    }

    /**
     * Checks whether the popup may be displayed.
     *
     * @return true when that activity should be shown
     */
    private static boolean shouldShow(Context context) {
        AppSettings.loadSettings(context);
        return canShow && !hasFinished(context)
                && AppSettings.readBoolean(context, AppSettings.BoolFlag.NEWSLETTER_POPUP);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event skips the Enter check; only an Enter key event hides the keyboard.
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboard(this, emailField);
            }
        }
        // Returning false lets the default editor action still run after the keyboard is hidden.
        return false;
    }

    private void submitEmail() {
        String email = emailField.getText().toString();
        // An invalid address leaves the stage at INITIAL and only shows the error, so nothing is
        // sent to the newsletter client.
        if (validateEmail(email)) {
            setState(Stage.FINAL);
            // send user email to server
            NewsletterClient client = new NewsletterClient(getApplicationContext());
            client.subscribe(email);
        }
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);
        if (view == submitButton) {
            submitEmail();
        } else {
            // Any click other than the submit button closes the popup, and onDestroy then records
            // it as closed early.
            this.finish();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press-down on the layout hides the keyboard and is consumed; every other action
        // returns false and passes on.
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        KeyboardUtils.hideKeyboard(this, emailField);
        return true;
    }
}

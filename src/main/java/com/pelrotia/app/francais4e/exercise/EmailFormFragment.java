/*
 * Abstract modal form that collects an email address and a rules acceptance before moving on to a
 * ScratchFragment. Subclasses supply the accept text, the rules title and the rules URL. View
 * setup underlines the rules title, prefills the email from device accounts and the last used
 * email, and restores the rules checkbox from preferences. onConfirm validates both fields, stores
 * the email and the acceptance, and succeeds only with a network connection, optionally
 * subscribing the address to the newsletter. A touch on the form or Enter in the field hides the
 * keyboard.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrotia.app.francais4e.FeedbackActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AccountUtils;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.KeyboardUtils;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.util.license2.NewsletterClient;

import java.util.ArrayList;

abstract class EmailFormFragment extends GameModalFragment
    implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener
{
    /**
     * Protected so subclasses can read it; it is bound in onViewCreated and stays null until then.
     */
    protected AutoCompleteTextView emailField;
    private CheckBox rulesCheckBox;
    private NewsletterClient emailSender;
    private CheckBox newsletterCheckBox;
    /**
     * Set in onCreate; subclasses use it to store their own flags after a successful confirm.
     */
    protected AppPreferences preferences;

    /**
     * Sets the field error as a side effect: "required" for an empty string, "invalid" when
     * AccountUtils rejects the format, and cleared otherwise. The caller passes already trimmed
     * input.
     */
    private boolean isValidEmail(String email)
    {
        if (email.isEmpty())
        {
            emailField.setError(getString(R.string.required_field));
            return false;
        }
        else if (! AccountUtils.isValidEmail(email))
        {
            emailField.setError(getString(R.string.invalid_field));
            return false;
        }
        else
        {
            emailField.setError(null);
            return true;
        }
    }

    private void setupEmailField()
    {
        if (ScreenUtils.isXLargeScreen())
        {
            // On extra-large screens the field is widened to 500 dp, converted to pixels.
            emailField.getLayoutParams().width = ScreenUtils.dpToPx(500);
        }

        String lastEmail = FeedbackActivity.getLastEmailUsed(getActivity());
        ArrayList<String> emailArray = AccountUtils.getEmailAccounts(getActivity(), lastEmail);

        // The first address in the account list is prefilled; with an empty list the field keeps
        // its current text.
        if (! emailArray.isEmpty())
        {
            emailField.setText(emailArray.iterator().next());
        }

        emailField.setAdapter(AccountUtils.createAccountAdapter(emailArray, lastEmail, getActivity(), android.R.layout.simple_dropdown_item_1line));
    }

    protected void setupRulesText()
    {
        TextView rulesText = (TextView) getView().findViewById(R.id.gameRules);
        // The trailing space separates the accept text from the title, and the underline span
        // starts at that prefix's length so only the title is underlined. For example, a
        // 10-character accept text gives an 11-character prefix, and the underline runs from index
        // 11 to the end.
        String text = getString(getAcceptTextRes()) + " ";
        SpannableString spannableString = new SpannableString(text + getString(getRulesTitleRes()));
        spannableString.setSpan(new UnderlineSpan(), text.length(), spannableString.length(), 0);
        rulesText.setText(spannableString);
        rulesText.setOnClickListener(this);

        setupEmailField();
        rulesCheckBox.setChecked(preferences.getFlag(AppPreferences.FlagKey.RULES_ACCEPTED, false));

        // The widths of the rules and newsletter rows can only be matched after layout, so a
        // one-shot global layout listener does it.
        getView()
            .getViewTreeObserver()
            .addOnGlobalLayoutListener(new RulesLayoutListener(this));
    }

    private void bindListeners()
    {
        emailField.setOnEditorActionListener(this);
        getView().setOnTouchListener(this);
    }

    /**
     * Puts an error on the checkbox when it is unchecked and clears the error when it is checked.
     */
    private boolean validateRulesChecked()
    {
        if (! rulesCheckBox.isChecked())
        {
            rulesCheckBox.setError(getString(R.string.required_field));
            return false;
        }
        else
        {
            rulesCheckBox.setError(null);
            return true;
        }
    }

    private void openRules()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getRulesUrl())));
    }

    @Override
    public GameModalFragment createNextModal()
    {
        return new ScratchFragment();
    }

    @Override
    public boolean onConfirm()
    {
        String email = emailField.getText().toString().trim();
        boolean validEmail = isValidEmail(email);
        // Both checks run before their results are combined, so errors can show on the email field
        // and the checkbox in the same pass.
        boolean isRulesChecked = validateRulesChecked();
        if (validEmail && isRulesChecked)
        {
            // Email, rules acceptance and contest email are saved before the network check, so
            // they persist even when confirm then fails offline.
            FeedbackActivity.saveLastEmailUsed(getActivity(), email);
            preferences.setFlag(AppPreferences.FlagKey.RULES_ACCEPTED, true);
            ContestClient.setContestEmail(getActivity(), email);

            // The newsletter subscription is sent only when online and the box is checked. Being
            // offline shows a dialog and blocks confirmation whatever the newsletter choice.
            if (NetworkUtils.isNetworkAvailable(getActivity()))
            {
                if (newsletterCheckBox.isChecked())
                {
                    emailSender.submitSubscription(email, false);
                }
            }
            else
            {
                Dialogs.showContestInternetDialog(getActivity());
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    @Override
    public String getConfirmLabel()
    {
        return getString(R.string.lets_go);
    }

    @Override
    public int getGravity()
    {
        return Gravity.CENTER;
    }

    abstract protected int getAcceptTextRes();

    abstract protected int getRulesTitleRes();

    abstract protected String getRulesUrl();

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.gameRules)
        {
            openRules();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance(getActivity());
        emailSender = new NewsletterClient(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.game_email, container, false);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        // Hide the keyboard on [ENTER]
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            KeyboardUtils.hideKeyboard(getActivity(), emailField);
        }

        // Returning false lets the default editor action handling still run.
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("RedundantIfStatement")
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // User finger goes down ... hide the keyboard (if visible)
            KeyboardUtils.hideKeyboard(getActivity(), emailField);
        }

        // Do not consume this event
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Must be set before onResume, where GameModalFragment sends it to analytics.
        screenName = "Card Register email gift";
        super.onViewCreated(view, savedInstanceState);

        emailField = (AutoCompleteTextView) view.findViewById(R.id.email);
        rulesCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        newsletterCheckBox = (CheckBox) view.findViewById(R.id.checkBoxNewsletter);

        // Field references are bound first because setupRulesText reads the email field and the
        // rules checkbox.
        setupRulesText();
        bindListeners();

        // Asks the window to keep the soft keyboard hidden while the form is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}

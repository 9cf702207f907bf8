/*
 * Drives an on-screen decimal keypad for one fragment and uses it in place of the system keyboard
 * for a bound numeric field. The constructor finds the KeyboardView, loads the keypad layout,
 * attaches one KeyboardListener and reads the decimal separator and its key code from resources.
 * Focus, click and touch listeners on the field call back into showKeyboard and confirm.
 * showKeyboard and hideKeyboard pass the keypad height to the callback so the page can scroll to
 * the answer field. release must come last, because it drops the view, fragment and callback.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.app.Activity;
import android.app.Fragment;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrotia.app.francais4e.R;

public class DecimalKeyboardController  {

    /**
     * KeyboardListener compares each pressed key with this code to detect the separator key. It is
     * parsed from a string resource, so a non-numeric value makes the constructor throw
     * NumberFormatException.
     */
    final int separatorCode;
    final String separator;
    ExerciseWebViewClient callback;
    static final String TAG = DecimalKeyboardController.class.getName();

    /**
     * Milliseconds since the epoch, written by FocusListener on every focus change; it stays 0
     * until the first one.
     */
    long lastFocusTime = 0L;
    Fragment fragment;
    private KeyboardView keyboardView;
    private EditText inputField;
    private final KeyboardView.OnKeyboardActionListener keyListener = new KeyboardListener(this);

    /***
     * Constructor
     *
     * @param fragment the owner fragment of the Keyboard
     * @param keyboardResourceId resource id of the keyboard to show/hide
     */
    public DecimalKeyboardController(Fragment fragment, final int keyboardResourceId, int inputFieldId, ExerciseWebViewClient callback) {
        this.fragment = fragment;
        this.keyboardView = (KeyboardView) this.fragment.getActivity().findViewById(keyboardResourceId);
        this.keyboardView.setKeyboard( new Keyboard(this.fragment.getActivity(), R.layout.decimal_keyboard));
        this.keyboardView.setPreviewEnabled(false);
        this.keyboardView.setOnKeyboardActionListener(keyListener);
        // Keeps the system soft keyboard hidden when the window gains focus, so this keypad is the
        // only input.
        this.fragment.getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.separator = this.fragment.getResources().getString(R.string.decimal_separator);
        this.separatorCode = Integer.parseInt(this.fragment.getResources().getString(R.string.decimal_separator_code));
        this.callback = callback;
        // With an id of 0 or below, no field is looked up or bound, and setFieldFocusable then
        // does nothing.
        if(inputFieldId > 0) {
            this.inputField = (EditText) this.fragment.getView().findViewById(inputFieldId);
            bindInputField(inputFieldId);
        }
    }

    /**
     * The scroll flag makes the callback scroll down by the keypad height; confirm passes true and
     * the done key passes false.
     */
    final void hideKeyboard(boolean scroll) {
        setFieldFocusable(false);
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        if(callback != null && scroll) {
            this.callback.scrollDownToAnswerField(getKeyboardHeight());
        }
    }

    private int getKeyboardHeight() {
        int height = keyboardView.getMeasuredHeight();
        // An unmeasured view falls back to 30% of the screen height plus 3 px, so a screen 1920 px
        // tall gives 3 + 576 = 579.
        if(height < 1) height = (int) (3 + (fragment.getResources().getDisplayMetrics().heightPixels * 0.3));
        return height;
    }

    public void confirm() {
        hideKeyboard(true);
    }


    /***
     * Bind an EditText input field to the keyboard
     * @param  inputFieldResourceID resource id of the input field
     */
    public void bindInputField(int inputFieldResourceID){
        EditText inputField = (EditText)fragment.getActivity().findViewById(inputFieldResourceID);
        inputField.setOnFocusChangeListener(new FocusListener(this));
        inputField.setOnClickListener(new ClickListener(this));
        inputField.setOnTouchListener(new TouchListener(this));
        inputField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /***
     * Shows the keyboard and hides the system soft keyboard
     *
     */
    public void showKeyboard(View v){
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // A null view skips dismissing the system keyboard, but the keypad is still shown and the
        // page still scrolls.
        if(v!=null)((InputMethodManager)fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (callback != null) this.callback.scrollUpToAnswerAndFocus(getKeyboardHeight(), false);
    }

    public void setFieldFocusable(boolean focusable) {
        if(inputField != null) {
            inputField.setFocusable(focusable);
            inputField.setFocusableInTouchMode(focusable);
        }
    }

    /***
     * Returns the time of the last focus change of the input field
     */
    public long getLastFocusTime() {
        return lastFocusTime;
    }

    public void release() {
        this.callback = null;
        this.keyboardView = null;
        this.fragment = null;
        if (this.inputField != null) {
            this.inputField.setOnTouchListener(null);
            this.inputField.setOnClickListener(null);
            this.inputField.setOnFocusChangeListener(null);
        }
    }
}

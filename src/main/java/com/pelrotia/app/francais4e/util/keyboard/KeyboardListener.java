/*
 * Applies each keypad press to the currently focused field, but only when that view's class is
 * exactly EditText, so subclasses are ignored. The done key hides the keypad and submits the
 * answer; delete, clear and character keys edit the text in place. After any key the callback
 * receives the text, normalized as a decimal when that succeeds. Only onKey does any work; the
 * other listener methods are empty.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;

class KeyboardListener implements KeyboardView.OnKeyboardActionListener {

    final DecimalKeyboardController owner;

    KeyboardListener(DecimalKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        //get focused view
        View focusView = owner.fragment.getActivity().getWindow().getCurrentFocus();

        //check focused view type
        if (focusView != null && focusView.getClass() == EditText.class) {

            //get text and length
            Editable input = ((EditText) focusView).getText();
            int length = input.toString().length();
            boolean isDecimal = false;
            // The decimal state is taken before the key is applied, so a separator that is being
            // deleted still counts here.
            if (input.toString().contains(owner.separator)) isDecimal = true;

            boolean onSeparator = owner.separatorCode == primaryCode;
            // True once 12 or more characters follow the first separator; with ',' as separator,
            // "3,141592653589" blocks further character keys, while delete and clear still work.
            boolean maxDecimals = isDecimal && input.toString().substring(input.toString().indexOf(owner.separator) + 1).length() >= 12;
            //key actions
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                //done button to override keyboard with gone
                owner.hideKeyboard(false);
                owner.setFieldFocusable(false);
                // No return follows, so the value update at the end still runs after the answer is
                // submitted.
                if (this.owner.callback != null) this.owner.callback.submitFreeAnswer2();
            } else {
                //handle when there is no input
                if (input == null) return;

                //delete
                if (primaryCode == Keyboard.KEYCODE_DELETE && length > 0) {
                    input.delete(length - 1, length);
                }
                else if(primaryCode == 55006) {
                    input.clear();
                }
                else {
                    //check if input is only "0" and remove it when a new number is being entered (except in the case when separator is entered)
                    if (input.toString().equals("0") && length > 0 && onSeparator == false) {
                        input.delete(length - 1, length);
                        length--;
                    }

                    //Decide input actions for digits or decimal separator
                    if (!(isDecimal && onSeparator) && !(input.toString().isEmpty() && onSeparator) && !maxDecimals && primaryCode != Keyboard.KEYCODE_DELETE)
                        input.insert(length, Character.toString((char) primaryCode));
                }
            }

            if (this.owner.callback != null) {
                try {
                    // Passing isDecimal or onSeparator lets a separator typed just now count as
                    // decimal; if normalization throws NumberFormatException, the raw text is sent
                    // instead.
                    this.owner.callback.setFreeAnswerValue(NetworkUtils.normalizeDecimal(input.toString(), isDecimal || onSeparator));
                } catch (NumberFormatException e) {
                    Logger.errorWithThrowable(DecimalKeyboardController.TAG, "Error while settings free answer field value", e);
                    this.owner.callback.setFreeAnswerValue(input.toString());
                }
            }
        }
    }

    @Override
    public void onPress(int primaryCode) {}

    @Override
    public void onRelease(int primaryCode) {}

    @Override
    public void onText(CharSequence text) {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeUp() {}

}

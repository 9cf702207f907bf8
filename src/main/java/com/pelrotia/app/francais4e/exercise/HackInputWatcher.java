/*
 * Forwards the whole text of the watched field to the page after every change, through the owner's
 * web controller.
 */
package com.pelrotia.app.francais4e.exercise;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies what the soft keyboard types into the hidden field over to the page's answer field.
 */
class HackInputWatcher implements TextWatcher
{
    final ExerciseFragment owner;

    HackInputWatcher(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable text)
    {
        // While the controller is null the change is dropped; the next edit sends the full text
        // again.
        if (owner.webController != null)
            owner.webController.setFreeAnswerValue(text.toString());
    }
}

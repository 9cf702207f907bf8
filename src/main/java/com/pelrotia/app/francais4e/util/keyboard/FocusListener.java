/*
 * Records the time of every focus change of a bound field on its controller. It then shows the
 * keypad when the field gains focus and confirms, which hides the keypad and scrolls, when focus
 * is lost.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.view.View;

class FocusListener implements View.OnFocusChangeListener {

    final DecimalKeyboardController owner;

    FocusListener(DecimalKeyboardController owner) {
        this.owner = owner;

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        owner.lastFocusTime = System.currentTimeMillis();
        if(hasFocus) {
            owner.showKeyboard(v);
        }
        else {
            owner.confirm();
        }
    }

}

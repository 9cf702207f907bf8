/*
 * Click handler for a bound input field that asks its controller to show the custom keypad for the
 * clicked view.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.view.View;

class ClickListener implements View.OnClickListener {

    final DecimalKeyboardController owner;

    ClickListener(DecimalKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showKeyboard(v);
    }

}

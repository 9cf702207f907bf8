/*
 * Submits the page's free-answer field when Enter goes down, by running the page's
 * submitFreeAnswer function through the owner's WebView.
 */
package com.pelrotia.app.francais4e.util.keyboard;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final ExerciseWebViewClient owner;

    EnterKeyListener(ExerciseWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            this.owner.webView.loadUrl("javascript:submitFreeAnswer();");
            return true;
        }
        // Enter's key-up and all other keys are left to the WebView's own handling.
        return false;
    }
}

/*
 * Forwards any click on the view it is attached to to the result fragment's goToNextScreen,
 * whichever view was clicked.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class ClickDelegateListener implements View.OnClickListener {
    final ResultFragment host;
    ClickDelegateListener(ResultFragment fragment) {
        this.host = fragment;
    }
    @Override
    public void onClick(View view) {
        this.host.goToNextScreen();
    }
}

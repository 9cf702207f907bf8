/*
 * Click listener that starts the result fragment's share-button animation, whichever view it is
 * attached to.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class RetryClickListener implements  View.OnClickListener{
    final ResultFragment host;
    RetryClickListener(final ResultFragment fragment) {
        this.host = fragment;
    }
    @Override
    public void onClick(View view) {
        host.animateShareButtons();
    }
}

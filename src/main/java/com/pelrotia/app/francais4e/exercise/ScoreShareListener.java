/*
 * Click listener that shares the belt image through the result fragment's activity tracker to the
 * network named at construction; the image path is read at click time.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class ScoreShareListener implements View.OnClickListener {
    final ResultFragment host;
    final String target;

    ScoreShareListener(final ResultFragment thisFragment, final String network) {
        this.host = thisFragment;
        this.target = network;
    }
    @Override
    public void onClick(View view) {
        this.host.activityTracker.shareImage(target, host.beltImagePath);
    }
}

/*
 * Runnable that resizes the result fragment's belt bottom view and then shows the fragment's
 * good-answer count, read when it runs.
 */
package com.pelrotia.app.francais4e.exercise;

class StatsUpdateRunnable implements Runnable{
    final ResultFragment host;
    StatsUpdateRunnable(final ResultFragment thisFragment) {
        this.host = thisFragment;
    }
    @Override
    public void run() {
        this.host.beltBottomView.applyLayoutSize();
        this.host.beltBottomView.showScore(this.host.goodAnswers);
    }
}

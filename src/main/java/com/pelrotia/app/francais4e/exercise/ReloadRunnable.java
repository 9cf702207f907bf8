/*
 * Runnable with the same effect as RefreshRunnable: running it calls the result fragment's
 * onNextPressed.
 */
package com.pelrotia.app.francais4e.exercise;

class ReloadRunnable implements Runnable {
    final ResultFragment host;

    ReloadRunnable(final ResultFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void run() {
        this.host.onNextPressed();
    }
}

/*
 * Runs one countDown step on its view each time it is run, for example when posted to a handler.
 */
package com.pelrotia.app.francais4e.widget;

class CountDownRunnable implements Runnable {
    final CountDownView view;

    CountDownRunnable(CountDownView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.countDown();
    }
}

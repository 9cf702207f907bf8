/*
 * Runnable that calls showLaurel on the image view when it runs, so the call can be posted or
 * delayed.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageResetTask implements Runnable {

    final ItoochImageView imageView;

    ImageResetTask(ItoochImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        this.imageView.showLaurel();
    }
}

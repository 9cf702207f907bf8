/*
 * Runnable that calls showWait on the image view when it runs, so the call can be posted or
 * delayed.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageRefreshTask implements Runnable {

    final ItoochImageView imageView;

    ImageRefreshTask(ItoochImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        this.imageView.showWait();
    }
}

/*
 * Defers a showFeedback call on the image view, passing the flag fixed when this runnable was
 * built.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageFlagRunnable implements Runnable {

    final ItoochImageView imageView;
    final boolean flag;

    ImageFlagRunnable(ItoochImageView imageView, boolean flag) {
        this.imageView = imageView;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.imageView.showFeedback(this.flag);
    }
}

/*
 * Defers a showScore call on the image view, passing the index fixed when this runnable was built.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageIndexRunnable implements Runnable {

    final ItoochImageView imageView;
    final int index;

    ImageIndexRunnable(ItoochImageView imageView, int index) {
        this.imageView = imageView;
        this.index = index;
    }

    @Override
    public void run() {
        this.imageView.showScore(this.index);
    }
}

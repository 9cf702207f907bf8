/*
 * Defers a showAward call on the image view, passing the index and flag fixed when this runnable
 * was built.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageSetRunnable implements Runnable {

    final ItoochImageView imageView;
    final int index;
    final boolean flag;

    ImageSetRunnable(ItoochImageView imageView, int index, boolean flag) {
        this.imageView = imageView;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.imageView.showAward(this.index, this.flag);
    }
}

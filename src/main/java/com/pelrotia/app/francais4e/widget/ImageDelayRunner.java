/*
 * Main-thread half of ImageDelayTask: it reapplies the image view's layout size first and then
 * calls showWait.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImageDelayRunner implements Runnable {

    final ImageDelayTask task;

    ImageDelayRunner(ImageDelayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.imageView.applyLayoutSize();
        this.task.imageView.showWait();
    }
}

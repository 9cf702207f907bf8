/*
 * Main-thread half of ImagePollTask: it calls dismissIfShown on the image view and then
 * scheduleTimers, in that order.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ImagePollRunner implements Runnable {

    final ImagePollTask task;

    ImagePollRunner(ImagePollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.imageView.dismissIfShown();
        this.task.imageView.scheduleTimers();
    }
}

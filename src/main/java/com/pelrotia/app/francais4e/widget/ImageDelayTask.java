/*
 * TimerTask that runs on the Timer's background thread and only posts an ImageDelayRunner to the
 * image view, so the view work runs on the UI thread.
 */
package com.pelrotia.app.francais4e.widget;

import java.util.TimerTask;

/* package local */ class ImageDelayTask extends TimerTask {

    final ItoochImageView imageView;

    ImageDelayTask(ItoochImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        this.imageView.post(new ImageDelayRunner(this));
    }
}

/*
 * Finishes the BaseActivity held by an ActivityExitTask once the unauthorized-device dialog calls
 * back.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class ActivityExitFinisher implements Runnable {

    final ActivityExitTask task;

    ActivityExitFinisher(ActivityExitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.finish();
    }
}

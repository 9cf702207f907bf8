/*
 * Finishes the BaseFragmentActivity held by a FragmentExitTask once the unauthorized-device dialog
 * calls back.
 */
package com.pelrotia.app.francais4e.widget;

/* package local */ class FragmentExitFinisher implements Runnable {

    final FragmentExitTask task;

    FragmentExitFinisher(FragmentExitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.finish();
    }
}

/*
 * Delayed tutorial step posted by scheduleOpen once a drawer opened by the tutorial is fully open.
 * Step 0 toggles the right menu, any other step sends the lesson broadcast again, and the step is
 * redrawn.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.util.BroadcastHelper;

class TutorialOpenRunnable implements Runnable {

    final TutorialFragment tutorial;

    TutorialOpenRunnable(TutorialFragment tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void run() {
        if (tutorial.currentStep == 0) {
            tutorial.getNavigationActivity().toggleRightMenu();
        } else {
            BroadcastHelper.sendBroadcast2(tutorial.getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED);
        }
        tutorial.showStep(tutorial.currentStep);
    }
}

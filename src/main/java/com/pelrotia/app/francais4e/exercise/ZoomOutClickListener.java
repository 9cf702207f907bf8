/*
 * Passes zoom-out clicks to LessonFragment.zoomOut, which lowers the stored scale one step, down
 * to 5.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final LessonFragment owner;

    ZoomOutClickListener(LessonFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.zoomOut();
    }
}

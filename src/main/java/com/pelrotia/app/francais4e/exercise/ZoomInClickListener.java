/*
 * Passes zoom-in clicks to LessonFragment.zoomIn, which raises the stored scale one step, up to
 * 25.
 */
package com.pelrotia.app.francais4e.exercise;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final LessonFragment owner;

    ZoomInClickListener(LessonFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.zoomIn();
    }
}

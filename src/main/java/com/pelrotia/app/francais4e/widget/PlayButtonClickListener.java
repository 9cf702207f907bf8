/*
 * Sends taps on a chapter's play icon to ChapterRow.onPlayClicked, the same path a tap on the
 * whole row takes.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {
    final ChapterRow chapterRow;

    PlayButtonClickListener(ChapterRow chapterRow) {
        this.chapterRow = chapterRow;
    }

    @Override
    public void onClick(View view) {
        this.chapterRow.onPlayClicked();
    }
}

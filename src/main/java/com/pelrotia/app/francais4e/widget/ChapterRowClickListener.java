/*
 * Forwards a tap anywhere on a chapter row to ChapterRow.onPlayClicked, the same handler used by
 * the play icon.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

class ChapterRowClickListener implements View.OnClickListener {
    final ChapterRow chapterRow;


    ChapterRowClickListener(ChapterRow chapterRow) {
        this.chapterRow = chapterRow;
    }

    @Override
    public void onClick(View view) {
        this.chapterRow.onPlayClicked();
    }
}

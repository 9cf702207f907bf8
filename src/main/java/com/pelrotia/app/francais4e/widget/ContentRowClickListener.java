/*
 * Sends taps on a content row or its action icon to ContentRow.onAction, which chooses what to do
 * from the row's state.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

class ContentRowClickListener implements View.OnClickListener {
    final ContentRow row;

    ContentRowClickListener(ContentRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        this.row.onAction();
    }
}

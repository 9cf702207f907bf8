/*
 * On a long press, offers the delete dialog only for installed content that is not already in
 * state 42156, the state ContentRow.deleteContent sets.
 */
package com.pelrotia.app.francais4e.widget;

import android.view.View;

class ContentLongClickListener implements View.OnLongClickListener {
    final ContentRow row;

    ContentLongClickListener(ContentRow row) {
        this.row = row;
    }

    @Override
    public boolean onLongClick(View view) {
        // Is installed ...
        if (this.row.content.isInstalled()) {
            // ... and not being deleted
            if (this.row.state != 42156) {
                this.row.showDeleteDialog();
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}

/*
 * When the delete dialog is confirmed, calls ContentRow.deleteContent, which marks the row as
 * deleting and starts the background removal.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContentRow row;

    DeleteConfirmListener(ContentRow row) {
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.row.deleteContent();
    }
}

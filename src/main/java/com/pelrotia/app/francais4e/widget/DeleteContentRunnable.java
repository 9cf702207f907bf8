/*
 * Worker-thread body of a deletion: it calls ContentInstaller.updateCampaign for the row's
 * content, then asks the row to refresh its state on the main thread.
 */
package com.pelrotia.app.francais4e.widget;

import com.pelrotia.app.francais4e.database.ContentInstaller;

class DeleteContentRunnable implements Runnable {
    final ContentRow row;

    DeleteContentRunnable(ContentRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        (new ContentInstaller(this.row.getContext())).updateCampaign(this.row.content);
        // Runs after the installer call, so the refresh sees the finished work.
        this.row.refreshState();
    }
}

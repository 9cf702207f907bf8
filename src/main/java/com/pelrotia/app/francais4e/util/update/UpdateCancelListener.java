/*
 * Negative-button handler of the progress dialog; it either shows the dialog again or abandons the
 * update.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener
{
    final UpdateManager manager;

    UpdateCancelListener(UpdateManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Statuses 258 and -1 allow abandoning: the task is cancelled, state is reset, all
        // download requests are removed and message 64 is sent. Any other status, such as 89 after
        // the download, reopens the dialog.
        if(UpdateManager.status != 258 && UpdateManager.status != -1)
        {
            manager.showProgressDialog();
        }
        else
        {
            manager.cancelTask();
            manager.reset();
            DownloadQueue.getInstance(manager.activity).removeAllDownloads();
            manager.handler.sendEmptyMessage(64);
        }
    }
}

/*
 * Dialog button handler that calls maybeLater on the update check task, releasing its wait with no
 * download and status 64.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.DialogInterface;

class MaybeLaterListener implements DialogInterface.OnClickListener
{
    final UpdateManager.UpdateCheckTask task;

    MaybeLaterListener(UpdateManager.UpdateCheckTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        task.maybeLater();
    }
}

/*
 * Positive-button handler of the update prompt; it calls confirm on the check task, which lets the
 * download start.
 */
package com.pelrotia.app.francais4e.util.update;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener
{
    final UpdateManager.UpdateCheckTask task;

    UpdateConfirmListener(UpdateManager.UpdateCheckTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        task.confirm();
    }
}

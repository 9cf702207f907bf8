/*
 * Posted from BaseActivity.onResume after a failed device check, it shows the unauthorized-device
 * dialog and passes an ActivityExitFinisher that later closes the activity.
 */
package com.pelrotia.app.francais4e.widget;

import com.pelrotia.app.francais4e.util.dialog.Dialogs;

/* package local */ class ActivityExitTask implements Runnable {

    final BaseActivity activity;

    ActivityExitTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialogs.showUnauthorizedDeviceDialog(this.activity, new ActivityExitFinisher(this));
    }
}

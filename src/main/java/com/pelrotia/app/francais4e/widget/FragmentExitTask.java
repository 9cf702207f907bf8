/*
 * Posted from BaseFragmentActivity.onResume after a failed device check, it shows the
 * unauthorized-device dialog, whose callback, a FragmentExitFinisher, then closes the activity.
 */
package com.pelrotia.app.francais4e.widget;

import com.pelrotia.app.francais4e.util.dialog.Dialogs;

/* package local */ class FragmentExitTask implements Runnable {

    final BaseFragmentActivity activity;

    FragmentExitTask(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialogs.showUnauthorizedDeviceDialog(this.activity, new FragmentExitFinisher(this));
    }
}

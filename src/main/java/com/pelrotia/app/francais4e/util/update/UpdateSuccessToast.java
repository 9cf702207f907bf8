/*
 * Runnable posted to the UI thread by UpdateManager.showSuccess; it shows a short toast with the
 * update_success string in the manager's activity.
 */
package com.pelrotia.app.francais4e.util.update;

import android.widget.Toast;

import com.pelrotia.app.francais4e.R;

class UpdateSuccessToast implements Runnable {
    final UpdateManager manager;

    UpdateSuccessToast(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(manager.activity, manager.activity.getResources().getString(R.string.update_success), Toast.LENGTH_SHORT);
        toast.show();
    }
}

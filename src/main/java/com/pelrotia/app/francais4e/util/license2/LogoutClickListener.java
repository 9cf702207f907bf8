/*
 * Handles the positive button of the logout dialog from LoginManager.confirmLogout: it clears the
 * whole session, including the stored user and password, then shows a new login fragment.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final LoginManager loginManager;

    LogoutClickListener(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginManager.clearSessionOf(this.loginManager, true);
        this.loginManager.openNavigation();
    }
}

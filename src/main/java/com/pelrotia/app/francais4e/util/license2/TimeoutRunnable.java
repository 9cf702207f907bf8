/*
 * LoginManager.login posts this on its handler with a delay. If it runs before complete removes
 * it, it completes the login with the internet_error resource id as the result.
 */
package com.pelrotia.app.francais4e.util.license2;

import com.pelrotia.app.francais4e.R;

class TimeoutRunnable implements Runnable {
    final LoginManager loginManager;

    TimeoutRunnable(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void run() {
        // No answer in time is a failure, as the failure handlers report it, not the success
        // that onTimeout reports.
        this.loginManager.complete(R.string.internet_error);
    }
}

package com.pelrotia.app.francais4e.util.license2;

class TimeoutRunnable implements Runnable {
    final LoginManager loginManager;

    TimeoutRunnable(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void run() {
        this.loginManager.onTimeout();
    }
}

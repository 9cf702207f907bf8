package com.pelrotia.app.francais4e.util.license2;

class RetryTask implements Runnable {

    final BaseApiClient owner;


    RetryTask(BaseApiClient owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.onTimeout();
    }
}

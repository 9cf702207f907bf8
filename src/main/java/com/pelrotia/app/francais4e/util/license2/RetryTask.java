/*
 * Runnable that BaseApiClient.post() schedules one minute ahead; if no response handler completes
 * the owner first, it completes it with the internet-error resource id.
 */
package com.pelrotia.app.francais4e.util.license2;

import com.pelrotia.app.francais4e.R;

class RetryTask implements Runnable {

    final BaseApiClient owner;


    RetryTask(BaseApiClient owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // No answer in time is a failure, as the failure handlers report it, not the success
        // that onTimeout reports.
        owner.complete(R.string.internet_error);
    }
}

// Stand-in for the Google Play licensing checker. The licensing server can't be reached from this
// build, so every check is refused with the library's "not licensed" answer, later on the main
// thread as the library answers; the device limiter is never asked.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceLimiter deviceLimiter;

    public LicenseChecker(Context context, DeviceLimiter deviceLimiter) {
        this.deviceLimiter = deviceLimiter;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
        // Only drops answers still queued, so a check not yet answered never calls back; the
        // library's onDestroy unbinds from the licensing service, which this stub never binds to.
        handler.removeCallbacksAndMessages(null);
    }
}

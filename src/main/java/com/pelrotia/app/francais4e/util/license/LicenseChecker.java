/*
 * Wraps the store's licence checker with LicenseDeviceLimiter as its policy, so the splash only
 * passes a callback and later releases the checker.
 */
package com.pelrotia.app.francais4e.util.license;

import android.app.Activity;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The splash's Google Play licence check, with the device limit of LicenseDeviceLimiter.
 */
public class LicenseChecker {
    private final com.google.android.vending.licensing.LicenseChecker checker;

    public LicenseChecker(Activity activity) {
        checker = new com.google.android.vending.licensing.LicenseChecker(activity, new LicenseDeviceLimiter(activity));
    }

    /**
     * @return true: the answer comes later through the callback.
     */
    public boolean checkAccess(LicenseCheckerCallback callback) {
        // The answer always comes through the callback; the true return carries no result.
        checker.checkAccess(callback);
        return true;
    }

    public void destroy() {
        // Releases what the checker holds. Call it when the owning screen goes away.
        checker.onDestroy();
    }
}

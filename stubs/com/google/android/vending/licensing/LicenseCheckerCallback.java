// Stand-in for the Google Play licensing callback, in the form the app implements it (with
// moveToBackground).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);

    void moveToBackground();
}

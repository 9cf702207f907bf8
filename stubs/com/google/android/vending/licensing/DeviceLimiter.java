// Stand-in for the Google Play licensing device limiter: asked, once a user is licensed, whether
// this device may use the licence.
package com.google.android.vending.licensing;

public interface DeviceLimiter {
    int isDeviceAllowed(String userId);
}

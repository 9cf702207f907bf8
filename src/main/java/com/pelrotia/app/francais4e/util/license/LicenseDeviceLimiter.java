/*
 * Adapts the licensing DeviceLimiter check to a LicenseClient built from the app context. Each
 * isDeviceAllowed call asks that client about a serial and maps its yes or no answer to one of two
 * fixed int codes.
 */
package com.pelrotia.app.francais4e.util.license;

import android.content.Context;

import com.pelrotia.app.francais4e.util.license2.LicenseClient;
import com.google.android.vending.licensing.DeviceLimiter;

/**
 * DeviceLimiter that asks a local LicenseClient whether a serial is valid.
 */
public class LicenseDeviceLimiter implements DeviceLimiter {
    /**
     * This value is public and non-final, so other code can change what a valid serial returns.
     */
    public static int allowedCode = 79856;

    private final LicenseClient registry;

    /**
     * Creates the LicenseClient used to check serials.
     *
     * @param context context handed to the LicenseClient
     */
    public LicenseDeviceLimiter(Context context) {
        registry = new LicenseClient(context);
    }

    /**
     * Checks the given serial against the local LicenseClient.
     *
     * @param serial serial number to validate
     * @return allowedCode if the serial is valid, 256 otherwise
     */
    @Override
    public int isDeviceAllowed(String serial) {
        // check locally for the serial match
        boolean isValid = registry.validateLicense(serial);
        // A valid serial returns allowedCode, and any other serial returns the fixed value 256.
        return isValid ? allowedCode : 256;
    }

}

// Stand-in for Play services' ConnectionResult: why a client could not connect.
package com.google.android.gms.common;

/**
 * This is empty here, whereas the SDK's result carries an error code and a possible resolution.
 */
public class ConnectionResult {
}

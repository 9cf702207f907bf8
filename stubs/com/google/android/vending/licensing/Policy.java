// Stand-in for the Google Play licensing policy answers.
package com.google.android.vending.licensing;

/**
 * The library's Policy also declares RETRY and the allowAccess and processServerResponse methods,
 * none of which this stub has.
 */
public interface Policy {
    int LICENSED = 256;
    int NOT_LICENSED = 561;
}

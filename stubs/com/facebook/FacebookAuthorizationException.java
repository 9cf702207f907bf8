// Stand-in for the Facebook SDK 3 error of a login or permission request that failed.
package com.facebook;

/**
 * This extends RuntimeException directly, not FacebookException as in the SDK.
 */
public class FacebookAuthorizationException extends RuntimeException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}

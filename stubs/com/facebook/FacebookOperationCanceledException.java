// Stand-in for the Facebook SDK 3 error of a login or share that the user cancelled.
package com.facebook;

/**
 * This extends RuntimeException directly, not FacebookException as in the SDK.
 */
public class FacebookOperationCanceledException extends RuntimeException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}

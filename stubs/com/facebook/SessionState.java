// Stand-in for the Facebook SDK 3 session states.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has the CREATED_TOKEN_LOADED and OPENING states.
     */
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}

// Stand-in for Play services' Google+ entry points: the API and scope a client asks for.
package com.google.android.gms.plus;

public final class Plus {
    /**
     * These are strings here, while the SDK's API and scope are objects.
     */
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
}

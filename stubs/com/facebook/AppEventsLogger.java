// Stand-in for the Facebook SDK 3 app events: an activation is counted, nothing is sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    private static int activations;

    public static void activateApp(Context context) {
        // This only counts the call, whereas the SDK logs an app activation event.
        activations++;
    }
}

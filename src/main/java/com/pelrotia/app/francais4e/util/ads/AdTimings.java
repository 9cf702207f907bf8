/*
 * Supplies ad timing values: a fixed one-second animation length, plus three values read through
 * AppPreferences with built-in defaults, two of which are converted from seconds to milliseconds.
 */
package com.pelrotia.app.francais4e.util.ads;

import android.content.Context;

import com.pelrotia.app.francais4e.util.AppPreferences;

public class AdTimings {
    
    private static int refreshCountDefault = 8;
    private static int displayDelayDefault = 7;
    private static int refreshDelayDefault = 30;

    public static long getAnimationDuration() {
        return 1000;
    }    
    
    public static long getBannerDisplayDelay(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // The stored value is in seconds, so the default of 7 gives 7000 ms.
        return prefs.getInt("&p7654vd", displayDelayDefault) * 1000;
    }
    
    public static long getRefreshDelay(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Also stored in seconds; the default of 30 gives 30000 ms.
        return prefs.getInt("a0rhzuiFZrzhuo", refreshDelayDefault) * 1000;
    }
    
    public static int getRefreshCount(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Not scaled: it is a count of navigations, used by onNavigated as the interstitial
        // interval.
        return prefs.getInt("gfsoe75fdszeRrf", refreshCountDefault);
           
    }
}

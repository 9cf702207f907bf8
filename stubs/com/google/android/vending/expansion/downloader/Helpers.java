// Stand-in for the APK expansion downloader library's helpers.
package com.google.android.vending.expansion.downloader;

import java.util.Locale;

public class Helpers {

    /** A duration in milliseconds as hours and minutes, or minutes and seconds under an hour. */
    public static String getTimeRemaining(long durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d", seconds / 3600, (seconds / 60) % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}

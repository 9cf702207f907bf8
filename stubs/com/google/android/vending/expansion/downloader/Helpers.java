// Stand-in for the APK expansion downloader library's helpers: the names and place of the
// expansion files, and the time left of a download.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Helpers {

    /** The name the store gives an expansion file: main.<version>.<package>.obb, or patch.... */
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** Where the store saves an expansion file: the app's folder of the shared obb storage. */
    public static String generateSaveFileName(Context context, String fileName) {
        return new File(context.getObbDir(), fileName).getPath();
    }

    /** A duration in milliseconds as hours and minutes, or minutes and seconds under an hour. */
    public static String getTimeRemaining(long durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d", seconds / 3600, (seconds / 60) % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}

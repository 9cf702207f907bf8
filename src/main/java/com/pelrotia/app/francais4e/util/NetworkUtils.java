/*
 * Answers small device questions for the rest of the app and does two pieces of real work: turning
 * typed numbers into canonical text and unpacking zip archives into a folder. Every method is
 * static and keeps no state of its own. The language-related methods all read the locale from
 * AppSettings, so configure, formatNumber and normalizeDecimal agree on one language once settings
 * are loaded. ZipExtractor stands apart from the rest and reports failure by its return value
 * rather than by throwing.
 */
package com.pelrotia.app.francais4e.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The device and its network: connection checks, store intents, number formats, archives.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give null here, and so false.
        // An active network that is not yet connected is also false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Slow means a mobile connection of the second generation (GPRS, EDGE, CDMA 1x).
     */
    public static boolean isConnectionFast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or any non-mobile type such as Wi-Fi, counts as fast. Only mobile
        // subtypes are checked below.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only the listed older subtypes are slow. Any other subtype, including one this list does
        // not name, falls to the default and counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Puts the app's language in the resources of the context, whatever the device's language.
     */
    @SuppressWarnings("deprecation")
    public static void configure(Context context) {
        // While the language is still empty, AppSettings is filled from the context before the
        // locale is asked for.
        if (AppSettings.getLanguage().length() == 0) {
            AppSettings.loadSettings(context);
        }
        Configuration configuration = context.getResources().getConfiguration();
        // The resources are rewritten only when the locale differs, so repeated calls cost nothing
        // once it matches.
        if (!AppSettings.getLocale().equals(configuration.locale)) {
            configuration.setLocale(AppSettings.getLocale());
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    public static boolean isDarkTheme(Activity activity) {
        // Only the night bits of uiMode are compared, so other mode bits don't affect the answer.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A licence is bound to the device's id, so a device without one can't use the app.
     */
    public static boolean isDeviceAuthorized(Activity activity) {
        // True whenever the platform returns any id at all; the id's value is not checked here.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) != null;
    }

    /**
     * True for a debuggable build, which is also the test build (test ads, test licences and
     * store sandbox).
     */
    public static boolean isDebug(Context context) {
        // Read from the installed application's flags, so it follows how the package was built,
        // not any runtime setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The screen can be checked while its activity is not closing.
     */
    public static boolean shouldCheckScreen(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * True when the current content is unlocked by a licence or a subscription.
     */
    public static boolean isUnlocked(Context context) {
        // Queries the download store on every call. With no current content the answer is false.
        Content current = new DownloadDao(context).findCurrent();
        return current != null && current.isUnlocked();
    }

    /**
     * The store page of this app, or null when no store app can open it.
     */
    public static Intent getRateIntent(Activity activity) {
        // The address is the string resource followed by the package name, so the resource must
        // end where the package name belongs.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.uri_app_market) + activity.getPackageName()));
        // Callers must handle null, which comes back when no installed app can handle the view
        // intent; starting it anyway would fail.
        return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
    }

    /**
     * The number with the thousands grouped as the app's language writes them.
     */
    public static String formatNumber(int number) {
        // A new formatter is made per call. For example, 12345 comes out with the app locale's
        // grouping separator between 12 and 345.
        return NumberFormat.getIntegerInstance(AppSettings.getLocale()).format(number);
    }

    /**
     * The number typed on the decimal keypad, without leading zeros; a decimal keeps its
     * separator and its decimals as typed, e.g. "007,50" gives "7,50".
     *
     * @throws NumberFormatException when the text is not a number
     */
    public static String normalizeDecimal(String text, boolean isDecimal) {
        // Taken from the app's locale, so the same text can be a valid decimal in one language and
        // rejected in another.
        char separator = DecimalFormatSymbols.getInstance(AppSettings.getLocale()).getDecimalSeparator();
        // For whole numbers no separator is looked for, so the whole text must parse as an
        // integer. For example, "12,5" then throws.
        int at = isDecimal ? text.indexOf(separator) : -1;
        String integerPart = at < 0 ? text : text.substring(0, at);
        String decimals = at < 0 ? "" : text.substring(at);
        // The tail must be either nothing or the separator followed only by digits. The separator
        // is escaped so that a dot is matched literally. For "007,50" the tail is ",50" and
        // matches.
        if (!decimals.matches("(\\" + separator + "\\d*)?")) {
            throw new NumberFormatException(text);
        }
        // An empty integer part, as in ",5", becomes "0,5". BigInteger drops leading zeros and
        // keeps a sign, so "-007" gives "-7", and any other character throws
        // NumberFormatException.
        return new BigInteger(integerPart.length() == 0 ? "0" : integerPart).toString() + decimals;
    }

    public static byte[] hexToBytes(String hex) {
        // Two hex digits make one byte; an odd trailing digit is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Digits of either case are accepted. Values above 0x7f wrap when narrowed, so "ff"
            // gives -1, and a pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The free space of the app's storage in megabytes.
     */
    public static long getFreeMemory() {
        StatFs stat = new StatFs(android.os.Environment.getDataDirectory().getPath());
        // Integer division rounds down to whole megabytes, so 1.5 MB free reports 1. It measures
        // the data partition as a whole.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Unpacks a zip stream into a folder, one file per entry, and fails on any entry that would
     * land outside that folder.
     */
    public static class ZipExtractor {

        /**
         * Extracts every entry of the zip into the folder; false when the archive can't be read.
         */
        public static boolean extract(InputStream stream, String destDir, boolean isFromNetwork) {
            // Only the network stream is wrapped in a buffer. Closing the zip stream at the end
            // also closes the given stream.
            ZipInputStream zip = new ZipInputStream(isFromNetwork ? new BufferedInputStream(stream) : stream);
            try {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(destDir, entry.getName());
                    // Both paths are made canonical so ".." parts are resolved before comparing.
                    // With folder /a/b, an entry "../c" resolves to /a/c and the whole extraction
                    // returns false.
                    String base = new File(destDir).getCanonicalPath();
                    String path = target.getCanonicalPath();
                    // The separator in the prefix stops a sibling such as /a/bc from passing as
                    // inside /a/b. Files written before a failure stay on disk.
                    if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                        throw new IOException("Entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Entries need not come after their folder entries, so the parent folders are
                    // made for each file.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int read;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each file gets only its own bytes.
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                }
                return true;
            } catch (IOException e) {
                // Any read, path or write failure ends extraction and reports false.
                return false;
            } finally {
                try {
                    zip.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }
}

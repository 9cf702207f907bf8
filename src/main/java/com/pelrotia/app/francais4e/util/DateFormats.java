/*
 * Gives fresh ISO day formatters fixed to UTC, and formats calendars for display in the app's
 * language, as a long date or a short time.
 */
package com.pelrotia.app.francais4e.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the catalogue and the server write them (an ISO day, "2024-09-01", read in UTC; any
 * time that follows the day is ignored), and dates as the user reads them.
 */
public class DateFormats {

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static SimpleDateFormat createIsoDateFormat() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.ROOT keeps the
        // digits and the pattern independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(getUtcTimeZone());
        return format;
    }

    public static String formatDate(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.LONG, AppSettings.getLocale()).format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, AppSettings.getLocale()).format(calendar.getTime());
    }
}

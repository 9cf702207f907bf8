/*
 * Base for items with a start and an end given as text. Subclasses supply the strings, which are
 * parsed with the ISO format from DateFormats. isActive needs the start instant reached and the
 * end date not passed, and the end date is compared by UTC calendar day.
 */
package com.pelrotia.app.francais4e.model;

import com.pelrotia.app.francais4e.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public abstract class DatedItem {

  private TimeZone getZone() {
    return DateFormats.getUtcTimeZone();
  }

  private SimpleDateFormat getDateFormat() {
    return DateFormats.createIsoDateFormat();
  }

  public boolean isActive() {
    return isStarted() && !isExpired();
  }

  public boolean isStarted() {
    // A start that does not parse becomes -1, so such an item counts as started.
    return System.currentTimeMillis() >= getStartTime();
  }

  public boolean isExpired() {
    // endDay holds today's day of year and startDay that of the end date. With the same year, day
    // 40 against an end on day 39 is expired, while an end on day 40 is not. An end that does not
    // parse becomes -1, which falls in an earlier year, so it is expired.
    boolean isExpired = true;
    Calendar today = Calendar.getInstance(getZone());
    int thisYear = today.get(Calendar.YEAR);
    int endDay = today.get(Calendar.DAY_OF_YEAR);
    today.setTimeInMillis(getEndTime());
    int futureYear = today.get(Calendar.YEAR);
    int startDay = today.get(Calendar.DAY_OF_YEAR);
    if (thisYear == futureYear) {
        isExpired = endDay > startDay;
    } else if (thisYear < futureYear) {
        isExpired = false;
    } else {
        isExpired = true;
    }
    return isExpired;
  }

  protected long getEndTime() {        
    // Any failure, including null text, leaves -1.
    long endTime = -1;
    try {
        final String endTime2 = getEndText();
        final java.util.Date ts2 = getDateFormat().parse(endTime2);
        endTime = ts2.getTime();
    } catch (Exception e) {
        // ignore parse exception
    }
    return endTime;
  }

  protected long getStartTime() {
    long startTime = -1;
    try {
        final String startTime2 = getStartText();
        final java.util.Date ts1 = getDateFormat().parse(startTime2);
        startTime = ts1.getTime();
    } catch (Exception e) {
        // ignore parse exception
    }
    return startTime;
  }

    protected abstract String getStartText();
    protected abstract String getEndText();

}

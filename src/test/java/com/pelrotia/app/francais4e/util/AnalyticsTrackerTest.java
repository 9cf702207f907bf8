/*
 * Runs AnalyticsTracker.sendScreenView on an activity under Robolectric and reads back the hits
 * that the application's tracker recorded. The test expects a screen seen again not to be sent
 * again, and the user to be counted once a month through a hit whose action is Open.
 */
package com.pelrotia.app.francais4e.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void eachNewScreenIsSentOnceAndTheUserIsCountedOnceAMonth() throws Exception {
        FreshApp.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three views of two screens are expected to give three hits: the first carries the action
        // Open, and the last carries the screen Écran B.
        AnalyticsTracker.sendScreenView(activity, "Écran A");
        AnalyticsTracker.sendScreenView(activity, "Écran A");
        AnalyticsTracker.sendScreenView(activity, "Écran B");
        List<Map<String, String>> hits = ((Application) activity.getApplication()).getTracker().getHits();
        assertEquals(3, hits.size());
        assertEquals("Open", hits.get(0).get("action"));
        assertEquals("Écran B", hits.get(2).get("screen"));

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // This writes a time one month back through setStoredLong. The next view, of the screen
        // already sent, is then expected to add exactly one hit, and that hit carries the action
        // Open.
        AppPreferences.getInstance(activity).setStoredLong(lastMonth.getTimeInMillis());
        AnalyticsTracker.sendScreenView(activity, "Écran B");
        hits = ((Application) activity.getApplication()).getTracker().getHits();
        assertEquals(4, hits.size());
        assertEquals("Open", hits.get(3).get("action"));
    }
}

/*
 * Wraps the Google Analytics tracker so the rest of the app can use static calls to send screen
 * views, campaign referrals, raw hit maps and category/action/label events. Each send first asks
 * NetworkUtils whether a network is available, and gets a null tracker when there is none. Offline
 * hits are then dropped, except in sendEvent, which shows the event text in a toast instead.
 * Screen views first pass through sendMonthlyOpenIfNeeded, which uses a long stored in
 * AppPreferences to send an "Open" event at most once per calendar month. The static
 * lastScreenName, shared by all callers, suppresses repeats of the same screen.
 */
package com.pelrotia.app.francais4e.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.dialog.ToastUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getName();

	/**
	 * Returns null when there is no network, so reportActivityStart and reportActivityStop skip
	 * the call instead of reaching the analytics singleton.
	 */
	private static GoogleAnalytics getGoogleAnalytics(Context context) {
		return NetworkUtils.isNetworkAvailable(context)? GoogleAnalytics.getInstance(context):null;
	}

	/**
	 * The tracker comes from the app's Application subclass, and callers must treat null as
	 * meaning there is no network.
	 */
	private static Tracker getTracker(com.pelrotia.app.francais4e.Application application) {
		return NetworkUtils.isNetworkAvailable(application)? application.getTracker():null;
	}

	public static void reportActivityStart(Activity activity) {
		GoogleAnalytics googleAnalytics = getGoogleAnalytics(activity);
		if (googleAnalytics != null) {
			googleAnalytics.reportActivityStart(activity);
		}
	}

    /**
     * Static and shared across activities: a screen name equal to the last one is skipped even if
     * another activity sends it.
     */
    private static String lastScreenName = "";
	// Send a screen view.
	public static void sendScreenView(Activity activity, String screenName) {
        // Runs before the duplicate check, so the monthly open event can go out even when this
        // screen view is skipped.
        sendMonthlyOpenIfNeeded(activity);
		if (!lastScreenName.equals(screenName)) {
            // Updated before the tracker check, so a screen seen while offline is not sent again
            // once the network returns.
            lastScreenName = screenName;
            Logger.debug(TAG, "sendView : " + screenName);
			com.pelrotia.app.francais4e.Application application = (com.pelrotia.app.francais4e.Application) activity.getApplication();
			Tracker tracker = getTracker(application);
			if (tracker != null) {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	public static void sendReferrerLink(Activity activity, String screenName, Uri data) {
		com.pelrotia.app.francais4e.Application application= (com.pelrotia.app.francais4e.Application) activity.getApplication();
		Tracker tracker = getTracker(application);
		// A null URI sends nothing; otherwise the campaign parameters are parsed from the URI
		// string into the screen view hit.
		if (tracker != null && data != null) {
			tracker.setScreenName(screenName);
            Logger.debug(TAG, "sendReferrerLink : " + data.toString());
			tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(data.toString()).build());
		}
	}

	public static void sendTrackerParams(Activity activity, Map<String, String> params) {
		com.pelrotia.app.francais4e.Application application= (com.pelrotia.app.francais4e.Application) activity.getApplication();
		Tracker tracker = getTracker(application);
        if (tracker != null) {
			// The map is sent as given, so the caller must supply every field of the hit.
			tracker.send(params);
		}
	}

	public static void sendCampaignEvent(Context context, Promotion promo, String name) {
		sendEvent(context, "Campaign", promo.getName(), name);
	}
	
    public static void sendCourseEvent(Context context, Content content, String name) {
        sendEvent(context, "Courses & Questions", content.getName(), name);
    }

    public static void sendPowerUpEvent(Context context, String action) {
        String label= AppSettings.readString(context, AppSettings.StringKey.APPLICATION_NAME);
        sendEvent(context, "Power Ups", action, label);
    }

	public static void sendContentEvent(Context context, String name, Content content) {
		// The label joins name and uid with a space, for example name "Verbes" and uid 12 give
		// "Verbes 12".
		sendEvent(context, "Content", name, content.getName() + " " + content.getUid());
	}

    public static void sendContentEvent(Context context, String name, String label) {
        sendEvent(context, "Content", name, label);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        // Casts the application context, so any context passed in must belong to this app's
        // Application subclass.
        com.pelrotia.app.francais4e.Application application= (com.pelrotia.app.francais4e.Application) context.getApplicationContext();
        Tracker tracker= getTracker(application);
        if(tracker == null) {
            // With no tracker, the event shows as a toast with 1000 passed as its duration, for
            // example "Power Ups / buy / " followed by the application name.
            ToastUtils.showToastText(context, "Event for analytics:\n"+category+" / "+action+ " / "+label, 1000);
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .build()
            );
        }
    }

	public static void reportActivityStop(Activity activity) {
		GoogleAnalytics googleAnalytics = getGoogleAnalytics(activity);
		if (googleAnalytics != null) {
			googleAnalytics.reportActivityStop(activity);
		}
	}

    /**
     * Compares the month and year of the stored time with the current ones. Stored in November and
     * now in December of the same year passes the same-year month test, and stored in December
     * with now in January of the next year passes the year test. Two calls in one month send once,
     * and a stored value of 0 always sends.
     */
    private static void sendMonthlyOpenIfNeeded(Context context) {
        AppPreferences appPreferences= AppPreferences.getInstance(context);
        long lastTime= appPreferences.getStoredLong();
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(new Date(lastTime));
        int lastMonth= calendar.get(Calendar.MONTH);
        int lastYear= calendar.get(Calendar.YEAR);
        long time= System.currentTimeMillis();
        calendar.setTime(new Date(time));
        int yearAfter= calendar.get(Calendar.YEAR);
        int monthAfter= calendar.get(Calendar.MONTH);
        boolean sameYearBefore= lastYear==yearAfter;
        boolean newYearBefore= lastYear < yearAfter;
        boolean newMonthInSameYear= sameYearBefore && lastMonth < monthAfter;

        if (newYearBefore || newMonthInSameYear || lastTime==0) {
            // Saved before sending, so an open shown only as an offline toast still counts for the
            // month.
            appPreferences.setStoredLong(time);
            String label= "Monthly user "+ AppSettings.readString(context, AppSettings.StringKey.APPLICATION_NAME);
            sendEvent(context, "Number of user", "Open", label);
        }

    }

    public static void sendButtonEvent(Context context, String category, String buttonText) {
        sendEvent(context, category, "Button pressed", buttonText);
    }

    /**
     * Resolves the Application from the activity and defers to the Application overload, so the
     * network check still applies.
     */
    private static Tracker getTracker(Activity activity) {
        com.pelrotia.app.francais4e.Application application= (com.pelrotia.app.francais4e.Application) activity.getApplication();
        return getTracker(application);
    }

    public static void sendNotificationEvent(Context context, String action) {
        String label= AppSettings.readString(context, AppSettings.StringKey.APPLICATION_NAME);
        sendEvent(context, "Notification", action, label);
    }

    public static void sendLicensingEvent(Context context, String action) {
        String label= AppSettings.readString(context, AppSettings.StringKey.APPLICATION_NAME);
        sendEvent(context, "Licensing", action, label);
    }

    public static void sendCardEvent(Context context, String action) {
        String label= AppSettings.readString(context, AppSettings.StringKey.APPLICATION_NAME);
        sendEvent(context, "Card", action, label);
    }
}

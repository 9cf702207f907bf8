package com.pelrotia.app.francais4e;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database.AppDatabaseHelper;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;
import com.pelrotia.app.francais4e.util.keys.AppInitializer;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

@SuppressWarnings("nls")
public class Application extends android.app.Application {
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private final static int                sessionTimeoutMs = 10 * 60 * 1000;
    private final static String             logTag           = Application.class.getName();
    /**
     * Default spacing in milliseconds used by isAllowedNow.
     */
    public static int                       THROTTLE_ME      = 500;
    private static long                     lastAllowedTime;

    private boolean                         inForeground     = false;
    private final TrimMemoryListener        trimCallbacks    = new TrimMemoryListener();
    private long                            foregroundSince  = 0;

    private Tracker analyticsTracker;

    public static void relaunch(Context context) {
        // Stop the application and relaunch everything
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // System.exit right after starting the launch intent kills the current process, so the
        // relaunched activity starts in a fresh process.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        System.exit(0);
    }

    /**
     * Tells if given time interval has elapsed since last call. Not thread safe.
     * 
     * @param delay
     *        Time to check.
     * @return True if we can go where non-allowed 'bad' code was going.
     */
    public static boolean isIntervalElapsed(int delay) {
        // Uses elapsedRealtime so wall clock changes do not affect throttling; the first call
        // passes when the device has been up longer than the delay.
        if (SystemClock.elapsedRealtime() - lastAllowedTime < delay) {
            return false;
        }
        lastAllowedTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Tells if given time interval has elapsed since last call. Not thread safe.
     * 
     * @return True if we can go where non-allowed 'bad' code was going.
     */
    public static boolean isAllowedNow() {
        return isIntervalElapsed(THROTTLE_ME);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NetworkUtils.configure(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tracks the global application state and sends necessary notifications.
     * 
     * @param pState
     *        True when the UI got hidden, false when the application comes back.
     */
    public void setForeground(boolean pState) {
        // Here true means hidden, so this fires only on the transition from hidden back to
        // visible.
        if (inForeground && pState == false) {
            // Notify we are back in the app.
            BroadcastHelper.sendBroadcast2(getApplicationContext(), BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND);
        }
        inForeground = pState;
        // Records when the UI was hidden; zero means visible, which isSessionExpired treats as
        // never expired.
        foregroundSince = inForeground ? System.currentTimeMillis() : 0;
    }

    /**
     * Tells if the UI has been hidden for longer than the session timeout.
     * 
     * @return True when the session timed out.
     */
    public boolean isSessionExpired() {
        // Expired when hidden for more than the timeout, e.g. hidden at 0 and checked at 600001
        // ms.
        if (foregroundSince != 0 && foregroundSince < System.currentTimeMillis() - sessionTimeoutMs) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        Logger.info(logTag, "onCreate");
        super.onCreate();

        AppInitializer.initialize();
        AppSettings.loadSettings(this);
        FontManager.loadFont(this);

        // Runs after settings and fonts are loaded in the lines above.
        LicenseChecker.refreshLicenseStatus(this);

        registerComponentCallbacks(trimCallbacks);

        BillingManager.isNumericDate(this);
    }

    /** Marks the application state when its UI gets hidden. */
    public class TrimMemoryListener implements ComponentCallbacks2 {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {
            // Only TRIM_MEMORY_UI_HIDDEN marks the app hidden; other trim levels are ignored.
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                setForeground(true);
            }
        }
    }

    /**
     * Synchronized, to prevent double tracker creation.
     * 
     * @return Tracker for Google Analytics.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            analyticsTracker.enableAdvertisingIdCollection(true);
        }
        return analyticsTracker;
    }

    public void relaunchApp() {
        Application.relaunch(this);
    }

    public void resetData() {
        // Removes exported files and the ad directory before the tables are recreated and
        // preferences cleared.
        String[] toDelete = { FileUtils.getExportPath(this), FileUtils.getAdDirectory(this) };
        for (String d : toDelete) {
            FileUtils.deleteRecursively(new File(d));
        }

        AppDatabaseHelper databaseHelper = (AppDatabaseHelper) AppDatabaseFactory.getInstance(this);
        databaseHelper.createTables();

        // Reset preferences.
        AppPreferences pref = AppPreferences.getInstance(this);
        pref.setContentUid(null);
        pref.setSecure(AppPreferences.SecureKey.LICENSE_CODE, null);
        pref.setLong("vf4hr1vsh", 0);
        pref.setFlag(AppPreferences.FlagKey.PREPACKAGED_ENABLED, false);

        // Configuration is reimported from the bundled raw resource after the reset, so defaults
        // come back.
        JsonConfigImporter.importFromStream(getResources().openRawResource(R.raw.json), this);
    }
}

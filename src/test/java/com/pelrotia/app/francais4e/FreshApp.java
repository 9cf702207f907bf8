/*
 * Resets the process-wide state that the app keeps between tests, in three steps. It first waits
 * for the app's own background threads, then closes and drops the singletons, then writes fixed
 * values into static fields through reflection. Every named field must exist and be static;
 * otherwise install() throws and the test fails before it starts.
 */
package com.pelrotia.app.francais4e;

import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.exercise.RemoveAdsStore;
import com.pelrotia.app.francais4e.exercise.TutorialFragment;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.util.push.PushRegistration;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;
import com.pelrotia.app.francais4e.util.update.DownloadQueue;
import com.pelrotia.app.francais4e.util.update.UpdateManager2;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application and data folder but keeps the app's singletons
 * and static flags; this drops the one and sets the other back, as a new process would, so that
 * each test starts as a fresh install.
 */
public final class FreshApp {
    private FreshApp() {
    }

    /**
     * A thread counts as the app's while any frame of its stack is in one of these classes.
     */
    private static boolean runsAppTask(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace())
            if (frame.getClassName().matches(".*\\.(DownloadTask2|RunnerTask|EnqueueTask|BackgroundInitRunnable|NotificationScheduler)"))
                return true;
        return false;
    }

    public static void install() throws Exception {
        // The app's background tasks from the test before end first, so that they don't reach
        // into this one.
        long end = System.currentTimeMillis() + 10000;
        // All joins share one deadline ten seconds from now; Math.max keeps the wait at 1 ms or
        // more, because join(0) would wait forever.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread != Thread.currentThread() && runsAppTask(thread))
                thread.join(Math.max(1, end - System.currentTimeMillis()));
        // Each of these classes must declare a static field named instance.
        for (Class<?> singleton : new Class<?>[]{AppDatabaseFactory.class, AppPreferences.class,
                DownloadManager2.class, DownloadQueue.class, UpdateManager2.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // A database helper is closed before it is dropped so that its database is not left
            // open.
            if (instance.get(null) instanceof SQLiteOpenHelper)
                ((SQLiteOpenHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        // Each row gives a class, the name of one of its static fields, and the value written into
        // it.
        Object[][] flags = {{LocalBroadcastManager.class, "mInstance", null},
                {Application.class, "lastAllowedTime", 0L}, {RatingActivity.class, "canShow", true},
                {NoticePopupActivity.class, "canShow", true}, {ParentMailActivity.class, "canShow", true},
                {StoreActivity.class, "canLaunch", true}, {GameActivity.class, "canStart", true},
                {ModalActivity.class, "visible", true}, {ImageDisplayerActivity.class, "launchAllowed", true},
                {ScorePopupActivity.class, "newBeltAchieved", false}, {TutorialFragment.class, "shown", false},
                {RemoveAdsStore.class, "restoreRequested", false}, {PowerUpManager.class, "jackpotPending", false},
                {LicenseChecker.class, "licensed", null}, {BillingManager.class, "dateNumeric", null},
                {PushRegistration.class, "snsClient", null}};
        for (Object[] flag : flags) {
            Field field = ((Class<?>) flag[0]).getDeclaredField((String) flag[1]);
            field.setAccessible(true);
            field.set(null, flag[2]);
        }
    }
}

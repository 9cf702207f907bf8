/*
 * Keeps the app's configuration current by fetching a json file from the server and importing it.
 * The constructor connects the fetch to connectivity changes and to an eight-hour timer, and the
 * foreground event can relaunch the app through checkPendingUpdate. fetchJson is synchronized and
 * gated by a stored timestamp in seconds, which is written only after a successful import.
 */
package com.pelrotia.app.francais4e.util.update;

import android.app.Activity;
import com.pelrotia.app.francais4e.util.AppSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;

import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;

public class UpdateManager2 {
    private static final String TAG = UpdateManager2.class.getName();
    private static UpdateManager2 instance = null;
    private final Timer timer;
    private final Context context;
    /**
     * Set after the first successful import in this process; until then, fetchJson runs regardless
     * of the timestamp.
     */
    private boolean jsonFetched = false;
    /*
    * Registers the connectivity and foreground receivers and
    * schedules a json config fetch every 8 hours.
    * */
    protected UpdateManager2(Context ctx) {
        // protect against the context of activities
        if(ctx instanceof Activity)
            this.context = ((Activity)ctx).getApplicationContext();
        else this.context = ctx;
        IntentFilter changes = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new ConnectivityReceiver(this),changes);
        timer = new Timer();
        // 28800 s is 8 hours, used both as the delay before the first run and as the period
        // between runs.
        timer.schedule(new PeriodicFetchTask(this), 28800L * 1000L, 28800L * 1000L);
        BroadcastHelper.registerReceiver2(context, BroadcastHelper.AppEvent.APPLICATION_ENTERED_FOREGROUND, new ForegroundReceiver(this));
    }

    public static UpdateManager2 getInstance(Context ctx) {
        if (instance == null) instance = new UpdateManager2(ctx);
        return instance;
    }

    /**
     * An active promotion that is disabled, or enabled with a link URL, needs an update; the app
     * relaunches when that or a due fetch holds and the network is up.
     */
    protected void checkPendingUpdate() {
        boolean needUpdate = false;
        final SessionDao promotions = new SessionDao(context);
        final Promotion promotion = promotions.findActive();
        if(promotion != null) {
            if(!promotion.isEnabled()) needUpdate = true;
            if(promotion.isEnabled() && promotion.hasLinkUrl()) needUpdate = true;
        }
        boolean needFetch = isFetchDue() | needUpdate;
        if(needFetch & NetworkUtils.isNetworkAvailable(context)) {
            Application.relaunch(context);
        }
     }

    protected synchronized void fetchJson(boolean ignoreTimer) {
        long now = System.currentTimeMillis() / 1000L;
        // Fetches when 8 × 3600 = 28800 s have passed since the stored timestamp, when ignoreTimer
        // is set, or when nothing has been fetched yet in this process.
        if (now - AppPreferences.getInstance(context).getLongValue("vf4hr1vsh") >= 8L * 3600L || ignoreTimer || !jsonFetched) {
            String urlString = AppSettings.serverBase(SecretKeys.PAPERBOY) + "app/" + context.getResources().getString(R.string.application_uid) + ".json";
            Logger.debug(TAG, "fetching json at " + urlString);
            try {
                URL url = new URL(urlString);
                URLConnection con;
                con = url.openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                // Only an import result of 1 counts as success and records the current time; other
                // results and any exception leave the timestamp unchanged.
                if ( JsonConfigImporter.importFromStream(con.getInputStream(), context) == 1 ) {
                    AppPreferences.getInstance(context).setLong("vf4hr1vsh", now);
                    jsonFetched = true;
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "Error while fetching json",e);
            } finally {
                // The processing-ended broadcast goes out whenever a fetch was attempted, whatever
                // its result.
                BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.JSON_PROCESSING_ENDED);
            }
        }
    }

    public void runScheduledFetch() {
        fetchJson(false);
    }

    /**
     * A fetch is due 1800 s after the last success, so a save at t gives false at t + 1799 and
     * true at t + 1800; with no saved time, the default of 0 makes it due. fetchJson has its own
     * 8-hour gate, so a due fetch can still be skipped once jsonFetched is set.
     */
    public boolean isFetchDue() {
        return System.currentTimeMillis() / 1000L - AppPreferences.getInstance(context).getLong("vf4hr1vsh",0L) >= 1800L;
    }

    public void fetchInBackground() {
        new Thread(new BackgroundFetchTask(this)).start();
    }

}

/*
 * Base for the HTTP clients here: it owns one loopj client, sends POSTs tagged with the app
 * context, and reports each finished request to java.util.Observable observers through complete().
 * post() marks the client busy and schedules a RetryTask one minute ahead on a Handler. Whichever
 * comes first, a response handler calling complete() or that timeout, clears the busy flag, drops
 * the pending timeout and cancels outstanding requests. isReady() is the guard subclasses check
 * before starting a request, and the optional connectivity receiver cancels requests when the
 * network drops.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.Settings;

import cz.msebera.android.httpclient.HttpEntity;

import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Observable;

public class BaseApiClient extends Observable {

    /**
     * Built during field initialization, before any subclass field exists, so overrides of
     * createClient() must not read subclass state.
     */
    protected final AsyncHttpClient client = createClient();
    protected boolean requesting = false;
    protected ConnectivityReceiver connectivityReceiver;
    protected Context context;
    protected String baseUrl = AppSettings.serverBase(SecretKeys.STUDIOADMIN);
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so timeouts run on
     * that thread.
     */
    protected Handler handler = new Handler();
    protected AppPreferences prefs;

    public BaseApiClient(Context context) {
        this(context, "application/json");
    }

    public BaseApiClient(Context context, String contentType) {
        super();
        this.context = context;
        this.prefs = AppPreferences.getInstance(context);
        client.addHeader("Content-Type", contentType);
        client.addHeader("Accept", contentType);
        client.setEnableRedirects(true);

    }

    protected AsyncHttpClient createClient() {
        return new AsyncHttpClient();
    }

    /**
     * Observers receive whatever the caller passes: null, a String, or an Integer string resource
     * id such as R.string.internet_error.
     */
    protected void complete(Object content) {
        requesting = false;
        setChanged();
        handler.removeCallbacksAndMessages(null);
        client.cancelRequests(context, true);
        if (countObservers() >= 1) {
            notifyObservers(content);
        }
    }

    protected void post(String url, HttpEntity params, String contentType, AsyncHttpResponseHandler responseHandler) {
        requesting = true;
        client.post(context, url, params, contentType, responseHandler);
        scheduleTimeout();
    }

    // Completes with an error message if no answer arrived within one minute.
    private void scheduleTimeout() {
        handler.postDelayed(new RetryTask(this), 60 * 1000);
    }

    protected String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected String getApplicationUid() {
        return AppSettings.readString(context, AppSettings.StringKey.APPLICATION_UID);
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    public void unregister() {
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
        }
        client.cancelRequests(context, true);
    }

    protected boolean isReady() {
        // Busy means a post() has not yet been completed, so a second request is refused until
        // complete() runs or the one-minute timeout fires.
        return !requesting && NetworkUtils.isNetworkAvailable(context);
    }

    protected void onTimeout() {
        complete(null);
    }

    protected class ConnectivityReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                client.cancelRequests(BaseApiClient.this.context, true);
            }
        }
    }
}

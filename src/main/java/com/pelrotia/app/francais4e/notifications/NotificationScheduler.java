/*
 * Registers the device for push messages only once. schedule starts a background thread only while
 * no registration id is stored. run gets an id for the sender, makes an SNS endpoint for it,
 * subscribes that endpoint to the topic from AppSettings and then stores the id.
 */
package com.pelrotia.app.francais4e.notifications;

import android.app.Activity;
import android.content.Context;

import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.push.PushRegistration;

/**
 * Registers the device for push messages and subscribes its SNS endpoint to the app's topic, once:
 * the registration id is kept until an upgrade clears it.
 */
public class NotificationScheduler implements Runnable {
    private static final String logTag = NotificationScheduler.class.getSimpleName();
    private final Context context;

    public NotificationScheduler(Activity activity) {
        // The application context is kept, so the thread does not hold on to the activity.
        this.context = activity.getApplicationContext();
    }

    public void schedule() {
        if (AppPreferences.getInstance(context).getContent(AppPreferences.ContentKey.GCM_REGISTRATION_ID).isEmpty())
            new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // register blocks on the network, which is why it runs on its own thread rather than
            // the caller's.
            String registrationId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
            CreatePlatformEndpointResult endpoint = PushRegistration.registerEndpoint(context, registrationId);
            if (endpoint != null) {
                PushRegistration.subscribeEndpoint(AppSettings.readString(context, AppSettings.StringKey.TOPIC_ARN), endpoint.getEndpointArn());
                // Stored last and only when the endpoint was made, so a null endpoint or any
                // exception leaves the id empty and the next schedule tries again.
                AppPreferences.getInstance(context).setContent(AppPreferences.ContentKey.GCM_REGISTRATION_ID, registrationId);
            }
        } catch (Exception e) {
            Logger.warning(logTag, "Push registration failed: " + e.getMessage());
        }
    }
}

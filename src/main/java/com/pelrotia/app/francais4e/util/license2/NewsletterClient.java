/*
 * Subscribes an email address to a mailing list by posting JSON to the subscriber endpoint. When
 * asked to save, it keeps the address and a due date seven days ahead in preferences, so
 * hasPendingSubscription() reports an unsent address until the server accepts it or the week
 * passes. SubscribeHandler clears the stored address on success, and a null email with saving on
 * resends the stored one.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;
import com.pelrotia.app.francais4e.util.AppSettings;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

public class NewsletterClient extends BaseApiClient {
    private static final String logTag = NewsletterClient.class.toString();

    /**
     * Initialized after super(context) has set context, so the lookup is valid here.
     */
    private final AppPreferences prefs2 = AppPreferences.getInstance(context);
    private final String subscribeUrl = AppSettings.serverBase(SecretKeys.PAPERBOY) + "subscriber/subscribe";

    public NewsletterClient(Context context) {
        super(context);
    }

    public void subscribe(String email) {
        submitSubscription(email, true);
    }

    public void submitSubscription(String email, boolean saveInAppPreference) {
        if (saveInAppPreference) {
            if (email != null) {
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int, so the
                // product does not overflow before it is added to the long time.
                long newLong = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
                Date newDate = new Date(newLong);
                prefs2.setLong("dailor baars", newDate.getTime());
                prefs2.setContent(AppPreferences.ContentKey.UPLOAD_PARENT_MAIL, email);
            } else {
                // With nothing stored, the empty string is posted.
                email = prefs2.getContent(AppPreferences.ContentKey.UPLOAD_PARENT_MAIL, "");
            }
        }

        final String mailinglist = context.getResources().getString(R.string.mailinglist_id);

        this.post(subscribeUrl,
                new SubscribeRequest2(email, mailinglist).toJsonStringEntity(),
                "application/json",
                new SubscribeHandler(context, saveInAppPreference));
    }

    /**
     * True only while the due date has not passed and a non-empty address is stored.
     */
    public boolean hasPendingSubscription() {
        long subsDueDate = prefs2.getLong("dailor baars", 0);

        Date newDate = new Date();

        long currentDate = newDate.getTime();

        if (subsDueDate >= currentDate && prefs2.getContent(AppPreferences.ContentKey.UPLOAD_PARENT_MAIL, "").length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static class SubscribeHandler extends StringResponseHandler {
        Context context;
        boolean clearEmailOnSuccess;

        public SubscribeHandler(Context context, boolean clearEmailOnSuccess) {
            this.context = context;
            this.clearEmailOnSuccess = clearEmailOnSuccess;
        }

        @Override
        public void onError(Throwable t) {
            // Failure only logs, so the stored address and due date remain and
            // hasPendingSubscription() stays true.
            Logger.info(logTag, "Failed to subscribe to newsletter : " + t);
        }

        @Override
        public void onBody(String content) {
            // Any successful reply counts as accepted, and its body is not inspected.
            if (clearEmailOnSuccess) {
                AppPreferences.getInstance(context).setContent(AppPreferences.ContentKey.UPLOAD_PARENT_MAIL, "");
                AnalyticsTracker.sendButtonEvent(context, "Racolage mail", "Racolage mail saved");
            }
            Logger.info(logTag, "Submited newsletter successfully");
        }
    }

    /**
     * Gson turns the two fields into the email and mailing_list keys of the request body.
     */
    private static class SubscribeRequest2 {
        private final String email;
        private final String mailing_list;

        SubscribeRequest2(final String email, final String mailing_list) {
            this.email = email;
            this.mailing_list = mailing_list;
        }

        public StringEntity toJsonStringEntity() {
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(new Gson().toJsonTree(this).toString(), "UTF8");
            } catch (UnsupportedCharsetException e) {
            }
            return stringEntity;
        }
    }
}

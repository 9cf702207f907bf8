/*
 * Sends a user feedback report, optionally with a screenshot, as JSON to the feedback server.
 * submitFeedback() stores the draft; without a requested screenshot it posts right away, otherwise
 * it asks a CredentialsFetcher for credentials and waits in update(). With session credentials,
 * CredentialsUploadTask uploads the screenshot and then calls sendFeedback(); with null
 * credentials the report goes out with an empty screenshot key. The draft field is state shared by
 * sendFeedback() and the upload task, so it must stay in place until the post is made.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Observable;
import java.util.Observer;

public class FeedbackClient extends BaseApiClient implements Observer {
    private static final String logTag = FeedbackClient.class.getName();

    FeedbackDraft feedback;

    public FeedbackClient(Context context) {
        super(context);
    }

    private void uploadCredentials(AWSCredentials credentials) {
        new CredentialsUploadTask(this, credentials).execute();
    }

    final void sendFeedback() {
        // Guards calls from update() or the upload task when no draft was ever submitted.
        if (feedback == null) {
            return;
        }
        try {
            FeedbackPayload payload = new FeedbackPayload(context, feedback);
            String jsonText = new Gson().toJsonTree(payload).toString();
            this.post(AppSettings.serverBase(SecretKeys.PAPERBOY) + "feedbacks.json", new StringEntity(jsonText, "UTF-8"), "application/json",
                    new FeedbackUploadHandler());
        } catch (UnsupportedCharsetException e) {
            Logger.warning(logTag, "Error while creating request");
        }
    }


    /**
     * Returns without doing anything when another request is running or the network is down, and
     * the caller gets no signal of this.
     */
    public void submitFeedback(FeedbackDraft feedback) {
        if (!this.isReady()) {
            return;
        }

        this.feedback = feedback;


        // A screenshot is sent only when a file path is set and the user asked for it; otherwise
        // the key is blanked so the payload carries an empty screenshot id.
        if (!this.feedback.hasScreenshotFile() || !this.feedback.screenshotRequested) {
            this.feedback.screenshotKey = "";
            this.sendFeedback();
        } else {
            CredentialsFetcher fetcher = new CredentialsFetcher(this.context);
            fetcher.addObserver(this);
            fetcher.requestCredentials();
        }
    }

    @Override
    public void update(Observable subject, Object credentials) {
        // Null means no credentials could be had, so the report goes out without its screenshot;
        // any other non-session type is ignored and nothing is sent.
        if (credentials == null) {
            this.feedback.screenshotKey = "";
            this.sendFeedback();
        } else if (credentials instanceof BasicSessionCredentials) {
            this.uploadCredentials((BasicSessionCredentials) credentials);
        }
    }

    public enum FeedbackType {
        CONGRATS,
        BUG,
        IDEA,
        UNDEFINED
    }

    /**
     * Mutable draft filled in by the caller; like starts null and type defaults to UNDEFINED.
     */
    public static final class FeedbackDraft {
        public String screenshotFile;
        public String screenshotKey;
        public String questionId;
        public Boolean like;
        public FeedbackType type;
        public String email;
        public String message;
        public boolean screenshotRequested;

        public FeedbackDraft() {
            this(null, null, null);
        }

        public FeedbackDraft(String screenshotFile, String screenshotKey, String questionId) {
            this.screenshotFile = screenshotFile;
            this.screenshotKey = screenshotKey;
            this.questionId = questionId;
            this.like = null;
            this.type = FeedbackType.UNDEFINED;
            this.email = new String();
            this.message = new String();
            this.screenshotRequested = false;
        }

        /**
         * False for both null and empty paths.
         */
        public boolean hasScreenshotFile() {
            return screenshotFile != null && !screenshotFile.isEmpty();
        }
    }

    /**
     * Serialized by Gson, so each field name is a JSON key in the request; renaming a field
     * changes what is sent.
     */
    private static class FeedbackPayload {
        private final int like;
        /**
         * Holds the FeedbackType ordinal, CONGRATS 0, BUG 1, IDEA 2, UNDEFINED 3, so reordering
         * the enum changes the value sent.
         */
        private final int issue_type;
        private final String message;
        private final String email;
        private final String application_name;
        private final String device_model;
        private final String system_name;
        private final String system_version;
        private final String language;
        /**
         * Not final because it starts at 1.0 and is then replaced by the package's versionName; it
         * stays 1.0 if that lookup fails.
         */
        private String version;
        private final String screenshot_id;
        private final String question_id;
        private final String package_name;

        public FeedbackPayload(final Context context, final int like, final int issueType, final String applicationName, final String message, final String email, final String questionId) {
            this(context, like, issueType, applicationName, message, email, questionId, "");
        }

        public FeedbackPayload(final Context context, final int like, final int issue_type, final String application_name, final String message, final String email, final String question_id, final String screenshot_id) {
            this.like = like;
            this.issue_type = issue_type;
            this.message = message;
            this.email = email;
            this.application_name = application_name;
            // Manufacturer and model joined by one space.
            this.device_model = Build.MANUFACTURER + " " + Build.MODEL;
            this.system_name = "Android";
            this.system_version = Build.VERSION.RELEASE;
            this.language = AppSettings.getLanguage();
            this.version = "1.0";
            this.screenshot_id = screenshot_id;
            this.question_id = question_id;
            this.package_name = context.getPackageName();
            try {
                this.version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable(logTag, "Error while finding its own name", e);
            }
        }

        public FeedbackPayload(final Context context, final FeedbackDraft feedback) {
            // like true is sent as 1, false as 0.
            this(context, feedback.like ? 1 : 0, feedback.type.ordinal(), context.getString(R.string.application_name),
                    feedback.message, feedback.email, feedback.questionId, feedback.screenshotKey);
        }
    }

    /**
     * Success completes with null through onTimeout() and failure with the string failed, while
     * the one-minute timeout completes with an Integer resource id.
     */
    private class FeedbackUploadHandler extends StringResponseHandler {
        @Override
        public void onSuccessText(final int code, final String content) {
            Logger.info(logTag, "feedback request response : " + content);
            FeedbackClient.this.onTimeout();
        }

        @Override
        public void onFailureText(final Throwable error, final String content) {
            FeedbackClient.this.complete("failed");
        }
    }
}

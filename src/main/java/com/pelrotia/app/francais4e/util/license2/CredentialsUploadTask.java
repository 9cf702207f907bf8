/*
 * Uploads the feedback screenshot on a background thread, then sends the feedback itself.
 * doInBackground reads the path and key from the client's current draft, uploads the file to the
 * reports bucket under that key and deletes the local copy. onPostExecute runs on the main thread
 * and calls sendFeedback(), which posts the draft carrying the same key.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentials;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.aws.S3Uploader;

class CredentialsUploadTask extends AsyncTask<Object, Void, Object> {

    final FeedbackClient feedbackClient;
    final AWSCredentials credentials;


    CredentialsUploadTask(FeedbackClient feedbackClient, AWSCredentials credentials) {
        super();
        this.feedbackClient = feedbackClient;
        this.credentials = credentials;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String file = this.feedbackClient.feedback.screenshotFile;
        String key = this.feedbackClient.feedback.screenshotKey;
        S3Uploader.upload(this.credentials, "reports-bucket", key, file);
        FileUtils.deleteFile(file);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.feedbackClient.sendFeedback();
    }
}

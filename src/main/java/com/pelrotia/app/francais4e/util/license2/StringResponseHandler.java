/*
 * Adapts loopj's byte callbacks to string hooks: success goes to onSuccessText and then onBody,
 * failure to onFailureText and then onError, and subclasses override whichever level they need.
 */
package com.pelrotia.app.francais4e.util.license2;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class StringResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
        // new String(byte[]) decodes with the platform default charset, UTF-8 on Android.
        onSuccessText(statusCode, new String(responseBody));
    }

    @Override
    public void onFailure(final int statusCode, Header[] headers, final byte[] responseBody, final Throwable error) {
        // A failure without a body is passed on as an empty string, never null.
        if (responseBody != null) {
            onFailureText(error, new String(responseBody));
        } else {
            onFailureText(error, "");
        }
    }

    public void onSuccessText(final int statusCode, final String content) {
        onBody(content);
    }

    public void onFailureText(final Throwable error, final String content) {
        onError(error);
    }

    public void onBody(final String content) {

    }

    /**
     * @param error only if failure
     */
    public void onError(final Throwable error) {

    }
}

/*
 * Parses text replies into a JSONObject and routes it to onSuccessJson and onJson, which
 * subclasses override; text that is not valid JSON is dropped with no callback.
 */
package com.pelrotia.app.francais4e.util.license2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends StringResponseHandler {
    @Override
    public void onSuccessText(final int code, final String content) {
        try {
            onSuccessJson(code, new JSONObject(content));
        } catch (JSONException e) {
        }
    }

    /**
     * Drops the status code by default.
     */
    public void onSuccessJson(final int code, final JSONObject content) {
        onJson(content);
    }

    public void onJson(final JSONObject content) {

    }

    @Override
    public void onBody(final String content) {
        try {
            onJson(new JSONObject(content));
        } catch (JSONException e) {
        }
    }


}

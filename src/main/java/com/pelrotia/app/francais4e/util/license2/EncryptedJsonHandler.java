/*
 * Decrypts a text reply with the subclass's decrypt() before parsing it as JSON and passing it to
 * onSuccessJson or onJson.
 */
package com.pelrotia.app.francais4e.util.license2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EncryptedJsonHandler extends JsonResponseHandler {
    @Override
    public void onSuccessText(final int code, final String content) {
        try {
            String uncryptedJson = decrypt(content);
            // A reply that does not parse as JSON reaches no callback, here or in onBody.
            onSuccessJson(code, new JSONObject(uncryptedJson));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onBody(final String content) {
        try {
            String uncryptedJson = decrypt(content);
            onJson(new JSONObject(uncryptedJson));
        } catch (JSONException e) {
        }
    }

    public abstract String decrypt(String content);

}

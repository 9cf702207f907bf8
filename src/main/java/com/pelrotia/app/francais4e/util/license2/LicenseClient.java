/*
 * Checks a license key with the server and returns the answer directly instead of through
 * observers. The request JSON is AES-encrypted with the license key and IV, and
 * LicenseResponseHandler decrypts and parses the reply, storing its status in a field that
 * validateLicense() reads after post() returns.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseClient extends BaseApiClient {

    private static final String logTag = LicenseClient.class.toString();
    /**
     * Starts at 2 and changes only when a reply is parsed, so a failed first call returns false.
     */
    private int status = 2;


    public LicenseClient(Context context) {
        super(context, "text/plain");
    }

    @Override
    protected AsyncHttpClient createClient() {
        return new SyncHttpClient();
    }

    /**
     * @return whether the server answered with status 3
     */
    public boolean validateLicense(String key) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", key);
            json.put("device_uid", this.getAndroidId());
            json.put("application_uid", this.getApplicationUid());

            String body = AesCipher.encryptWithHexKey(json.toString(), SecretKeys.LICENSE_KEY.text, SecretKeys.LICENSE_IV.text);
            this.post(baseUrl + "application_access", new StringEntity(body, "UTF-8"), "text/plain",
                    new LicenseResponseHandler());
        } catch (Exception e) {
            Logger.errorWithThrowable(logTag, "", e);
        }
        return status == 3;
    }


    private class LicenseResponseHandler extends EncryptedJsonHandler {

        private final String logTag = LicenseResponseHandler.class.toString();

        LicenseResponseHandler() {
            super();
            // Runs callbacks on the posting thread, so status is set before post() returns.
            setUseSynchronousMode(true);
        }

        @Override
        public String decrypt(String content) {
            return AesCipher.decryptWithHexKey(content, SecretKeys.LICENSE_KEY.text, SecretKeys.LICENSE_IV.text);
        }

        @Override
        public void onFailureText(Throwable error, String content) {
            Logger.info(logTag, content);
        }

        @Override
        public void onJson(JSONObject json) {
            Logger.info(logTag, "" + json);
            try {
                status = json.getInt("status");
            } catch (JSONException e) {
                Logger.errorWithThrowable(logTag, "", e);
            }
        }
    }


}

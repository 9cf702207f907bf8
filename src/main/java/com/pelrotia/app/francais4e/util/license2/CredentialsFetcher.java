/*
 * Obtains temporary AWS session credentials from the server. requestCredentials encrypts this
 * instance's nonce followed by the application uid with the S3 credentials key and IV, then posts
 * the result as plain text. The inner handler decrypts the reply with the same key and IV. Only a
 * reply whose status is ok and that echoes the same nonce becomes a BasicSessionCredentials passed
 * to complete; every other outcome goes to onTimeout.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;

import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsFetcher extends BaseApiClient {
    private static final String logTag = CredentialsFetcher.class.getName();
    /**
     * Generated once per instance, so every request from one fetcher sends and expects the same
     * nonce.
     */
    private final String nonce = NonceGenerator.generateNonce();

    private class CredentialsResponseHandler extends EncryptedJsonHandler {
        @Override
        public String decrypt(String data) {
            return AesCipher.decryptWithHexKey(data, SecretKeys.S3_CREDENTIALS_KEY.text, SecretKeys.S3_CREDENTIALS_IV.text);
        }

        @Override
        public void onSuccessJson(int statusCode, JSONObject response) {
            try {
                // A missing or different nonce rejects the reply even when the status is ok. A
                // missing credential field makes getString throw, and that also ends in onTimeout
                // below.
                if (!response.isNull("status") && response.getString("status").equals("ok") && !response.isNull("nonce") && response.getString("nonce").equals(CredentialsFetcher.this.nonce)) {
                    CredentialsFetcher.this.complete(new BasicSessionCredentials(response.getString("access_key_id"), response.getString("secret_access_key"), response.getString("session_token")));
                    return;
                }
            } catch (JSONException e) {
            }
            CredentialsFetcher.this.onTimeout();
        }

        @Override
        public void onFailureText(Throwable error, String responseText) {
            CredentialsFetcher.this.onTimeout();
        }
    }

    public CredentialsFetcher(Context context) {
        super(context, "text/plain");
    }

    public void requestCredentials() {
        try {
            // No separator goes between the nonce, ten characters by default, and the uid before
            // encryption.
            String jsonParams = AesCipher.encryptWithHexKey(this.nonce + AppSettings.getApplicationUid(), SecretKeys.S3_CREDENTIALS_KEY.text, SecretKeys.S3_CREDENTIALS_IV.text);
            post(AppSettings.serverBase(SecretKeys.PAPERBOY) + "s3_token_credentials", new StringEntity(jsonParams, "UTF-8"), "text/plain", new CredentialsResponseHandler());
        } catch (UnsupportedCharsetException e) {
            Logger.warning(logTag, "Error while creating request");
        }
    }
}

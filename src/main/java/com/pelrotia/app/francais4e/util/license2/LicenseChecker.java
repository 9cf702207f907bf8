/*
 * Activates a license code against the server and keeps the local license state, held in secure
 * preferences and in the shared static licensed flag. activateLicense stores the code, builds a
 * JSON request carrying this instance's nonce and posts it encrypted. LicenseResponseHandler
 * decrypts the reply; on success with a matching nonce, applyContents either writes the expiration
 * into the listed content rows or stores the code and expiration in preferences. The static
 * helpers derive the remaining days and the licensed flag from the stored expiration, and every
 * rejected reply clears that expiration.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.DateFormats;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseChecker extends BaseApiClient {
    /**
     * Shared by all instances and null until set. refreshLicenseStatus sets it to whether
     * remainingDays is above zero, and startTrial sets it to true.
     */
    public static Boolean licensed = null;
    private static final String logTag = LicenseChecker.class.toString();
    private final String nonce;
    /**
     * Set by activateLicense before the request is sent and read back in applyContents, so it
     * holds the code of the latest activation.
     */
    private String licenseCode;

    public LicenseChecker(Context context) {
        super(context, "text/plain");
        this.nonce = NonceGenerator.generateNonce();
    }

    private class LicenseResponseHandler extends EncryptedJsonHandler {

        private final String logTag;

        @Override
        public String decrypt(String response) {
            return AesCipher.decryptWithHexKey(response, SecretKeys.LICENSE_KEY.text,
                    SecretKeys.LICENSE_IV.text);
        }

        private LicenseResponseHandler() {
            this.logTag = LicenseResponseHandler.class.toString();
        }

        @Override
        public void onJson(JSONObject jsonResponse) {
            // Starts as the generic error and only statuses 3 and 4 replace it, so a nonce
            // mismatch, an unknown status and a JSON error all report license_error.
            String errorMessage = LicenseChecker.this.context.getString(R.string.license_error);
            try {
                switch (jsonResponse.getInt("status")) {
                    case 0:
                        // A reply carrying another nonce falls through to the clearing path below
                        // instead of being applied.
                        if (jsonResponse.getString("nonce").equals(LicenseChecker.this.nonce)) {
                            String expirationDate = jsonResponse.getString("expiration_date");
                            // With no contents list the license goes to preferences; with a list,
                            // only the matching content rows are updated.
                            if (jsonResponse.isNull("contents")) {
                                LicenseChecker.this.fetchContents(expirationDate);
                                return;
                            }
                            JSONArray contents = jsonResponse.getJSONArray("contents");
                            List<String> uniqueIds = new ArrayList<>();
                            for (int i = 0; i < contents.length(); i++) {
                                uniqueIds.add(contents.getJSONObject(i).getString("id"));
                            }
                            LicenseChecker.this.applyContents(expirationDate, uniqueIds);
                            return;
                        }
                        break;
                    case 3:
                        errorMessage = LicenseChecker.this.context.getString(R.string.license_expired);
                        break;
                    case 4:
                        errorMessage = LicenseChecker.this.context.getString(R.string.license_dried);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Logger.warning(this.logTag, "Error while parsing json");
            }
            // Every path that did not return above clears the stored expiration, which also makes
            // licensed false, before observers receive the message.
            LicenseChecker.clearLicense(LicenseChecker.this.context);
            LicenseChecker.this.complete(errorMessage);
        }

        @Override
        public void onFailureText(Throwable error, String responseText) {
            // Transport failures leave the stored license untouched. They report pelrotia_down
            // when the device is online and internet_error when it is not.
            LicenseChecker.this.complete(LicenseChecker.this.context.getResources().getString(NetworkUtils.isNetworkAvailable(LicenseChecker.this.context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    private void fetchContents(String expirationDate) {
        applyContents(expirationDate, null);
    }

    /**
     * A null uniqueIds selects the preference path; a list selects the content-row path.
     */
    private void applyContents(String expirationDate, List<String> uniqueIds) {
        try {
            // Holds epoch milliseconds from getTime, the form daysUntil decodes. For example, an
            // expiration ten seconds after the epoch gives "10000".
            String timestampInSeconds = String.valueOf(DateFormats.createIsoDateFormat().parse(expirationDate).getTime());
            if (uniqueIds != null) {
                DownloadDao dl = new DownloadDao(this.context);
                StringBuilder activated = new StringBuilder();
                try {
                    // The lock covers the whole loop and is released in the finally block.
                    dl.acquireLock();
                    for (String uniqueId : uniqueIds) {
                        Content thumb = dl.findByUniqueId(uniqueId);
                        // Ids with no matching row are skipped. Each matched name is appended on
                        // its own line of the result.
                        if (thumb != null) {
                            Logger.info(logTag, thumb.getName());
                            activated.append("\n" + thumb.getName());
                            thumb.setSecureUrl(timestampInSeconds);
                            thumb.setSecureUpdateUrl(this.licenseCode);
                            dl.update(thumb);
                        }
                    }
                } catch (InterruptedException e) {
                } finally {
                    dl.releaseLock();
                }
                // Observers receive the StringBuilder of activated names, which is empty if none
                // matched. Preferences and licensed are not touched on this path.
                complete(activated);
                return;
            }
            this.prefs.setSecure(AppPreferences.SecureKey.LICENSE_CODE, this.licenseCode);
            this.prefs.setSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, timestampInSeconds);
            // Recomputes licensed from the expiration just stored, so a date already past reports
            // license_expired instead of the null result that means success.
            refreshLicenseStatus(this.context);
            complete(licensed.booleanValue() ? null : this.context.getString(R.string.license_expired));
        } catch (Exception e2) {
            Logger.warning(logTag, "Error :" + e2);
        }
    }

    /**
     * Returns false only when isReady fails. A JSON or charset error is logged and still returns
     * true, with no request sent.
     */
    public Boolean activateLicense(String code) {
        if (!isReady()) {
            return Boolean.valueOf(false);
        }
        try {
            JSONObject jsonRequest = new JSONObject();
            this.licenseCode = code;
            jsonRequest.put("license_code", code);
            jsonRequest.put("device_uid", getAndroidId());
            jsonRequest.put("application_uid", getApplicationUid());
            jsonRequest.put("nonce", this.nonce);
            postEncrypted("license_access", jsonRequest, new LicenseResponseHandler());
        } catch (JSONException e) {
            Logger.errorWithThrowable(logTag, "Error while creating JSONObject", e);
        } catch (UnsupportedCharsetException e2) {
            Logger.warning(logTag, "Error while creating request");
        }
        return Boolean.valueOf(true);
    }

    private void postEncrypted(String apiMethod, JSONObject jsonRequest, LicenseResponseHandler responseHandler) {
        // The request is encrypted with the same license key and IV that LicenseResponseHandler
        // uses to decrypt the reply.
        String postData = AesCipher.encryptWithHexKey(jsonRequest.toString(), SecretKeys.LICENSE_KEY.text, SecretKeys.LICENSE_IV.text);
        post(this.baseUrl + apiMethod, new StringEntity(postData, "UTF-8"), "text/plain", responseHandler);
    }

    // Grants a license period of 14 days from now.
    public void startTrial() {
        long expiration = System.currentTimeMillis() + 1209600000L;
        Date date = new Date(expiration);
        // Only the expiration is written; the stored LICENSE_CODE is left as it was.
        this.prefs.setSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, String.valueOf(date.getTime()));
        licensed = Boolean.valueOf(true);
    }

    // Whole days left until the given epoch-millisecond timestamp, never negative.
    public static long daysUntil(String milliseconds) {
        // Integer division truncates, then one is added. An expiration 36 hours ahead gives 1 + 1
        // = 2 days; one three days past gives -3 + 1 = -2, which is clamped to 0. Long.decode
        // throws NumberFormatException on a non-numeric value.
        return milliseconds != null ? Math.max(((Long.decode(milliseconds).longValue() - new Date().getTime()) / 86400000) + 1, 0) : 0;
    }

    public static long remainingDays(Context context) {
        return daysUntil(AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null));
    }

    public static boolean refreshLicenseStatus(Context context) {
        // A null stored expiration gives 0 days, so licensed becomes false.
        licensed = Boolean.valueOf(remainingDays(context) > 0);
        return licensed.booleanValue();
    }

    /**
     * Returns true only when an expiration was stored and has run out, and then deletes it. With
     * nothing stored it returns false, so an install that was never licensed is not reported as
     * lapsed.
     */
    public static boolean isLicenseLapsed(Context context) {
        boolean lapsed = false;
        if (AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null) != null) {
            boolean isLicensed = refreshLicenseStatus(context);
            if (!isLicensed) {
                clearLicense(context);
            }
            if (!isLicensed) {
                lapsed = true;
            }
        }
        return lapsed;
    }

    private static void clearLicense(Context context) {
        // Setting the expiration to null makes remainingDays 0, so the refresh that follows leaves
        // licensed false.
        AppPreferences.getInstance(context).setSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null);
        refreshLicenseStatus(context);
    }
}

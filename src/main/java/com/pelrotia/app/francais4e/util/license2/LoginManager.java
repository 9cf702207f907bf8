/*
 * Logs a user in through a two-step exchange and keeps the login session in preferences. login
 * clears any session, fetches a nonce from nonceUrl and arms a 60-second TimeoutRunnable.
 * NonceResponseHandler hashes that nonce with the decrypted application secret into
 * authenticity_token and posts the credentials to loginUrl. LoginResponseHandler then stores the
 * session expiration, the player id and the credentials. The requesting flag blocks overlapping
 * logins until complete clears it, together with the pending timeout and any open requests.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.exercise.LoginFragment;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppPreferences.SecureKey;
import com.pelrotia.app.francais4e.util.DateFormats;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.crypto.Hashing;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends BaseApiClient {
    private final String logTag;
    /**
     * Names of the JSON fields exchanged with the login service, fixed in the constructor.
     */
    private final String nonceKey;
    private final String tokenKey;
    private final String loginKey;
    private final String passwordKey;
    private final String statusKey;
    private final String okValue;
    private final String messageKey;
    private final String userKey;
    private final String idKey;
    private final String firstNameKey;
    private final String expirationKey;
    /**
     * baseUrl2 and the two URLs below are built once, from the inherited baseUrl and the
     * login_provider resource.
     */
    private final String baseUrl2;
    private final String nonceUrl;
    private final String loginUrl;
    private final String applicationSecret;

    public LoginManager(Activity activity) {
        super(activity);
        this.logTag = LoginManager.class.getName();
        this.nonceKey = "nonce";
        this.tokenKey = "authenticity_token";
        this.loginKey = "login";
        this.passwordKey = "password";
        this.statusKey = "status";
        this.okValue = "ok";
        this.messageKey = "message";
        this.userKey = "user";
        this.idKey = "id";
        this.firstNameKey = "first_name";
        this.expirationKey = "login_expiration_date";
        this.baseUrl2 = this.baseUrl + "login_services/";
        String provider = activity.getResources().getString(R.string.login_provider);
        // Decrypted once at construction. The secret itself is never posted; only its hash
        // together with a nonce is.
        this.applicationSecret = decryptSecret(activity);
        this.nonceUrl = this.baseUrl2 + provider + "/nonce";
        this.loginUrl = this.baseUrl2 + provider + "/login";
    }

    static void clearSessionOf(LoginManager loginManager, boolean clearPassword) {
        loginManager.clearSession(clearPassword);
    }

    /**
     * Returns false when the login_provider resource is an empty string.
     */
    public static boolean hasProvider(Context context) {
        return !context.getString(R.string.login_provider).equals("");
    }

    // The decrypted secret starts with the application uid (or the test uid), which is stripped off.
    private String decryptSecret(Context context) {
        String key = SecretKeys.XML_ENC_KEY.text;
        String iv = SecretKeys.XML_ENC_IV.text;
        String encryptedSecret = context.getResources().getString(R.string.login_secret);
        // The prefix is only measured, not compared: substring drops that many leading characters,
        // and in debug builds that count is the length of testandroid.
        String keyPrefix = NetworkUtils.isDebug(context) ? "testandroid" : context.getResources().getString(R.string.application_uid);
        return AesCipher.decryptWithHexKey(encryptedSecret, key, iv).substring(keyPrefix.length());
    }

    private class NonceResponseHandler extends JsonResponseHandler {
        private final String login;
        private final String password;

        public NonceResponseHandler(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        public void onSuccessJson(int status, JSONObject response) {
            // Any status other than 200 is reported as pelrotia_down.
            if (status != 200) {
                LoginManager.this.complete(LoginManager.this.context.getResources().getString(R.string.pelrotia_down));
                return;
            }
            try {
                // A reply without a nonce is reported as authentication_server_down, which is
                // distinct from pelrotia_down.
                if (response.isNull("nonce")) {
                    LoginManager.this.complete(LoginManager.this.context.getResources().getString(R.string.authentication_server_down));
                    return;
                }
                // The token is the hash of the nonce followed directly by the secret. The nonce is
                // read from this reply and not kept.
                String hash = Hashing.hash(response.getString(LoginManager.this.nonceKey) + LoginManager.this.applicationSecret);
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put(LoginManager.this.tokenKey, hash);
                jsonRequest.put(LoginManager.this.loginKey, this.login);
                jsonRequest.put(LoginManager.this.passwordKey, this.password);
                // The 60-second timeout armed in login is still pending while this second request
                // runs.
                LoginManager.this.post(LoginManager.this.loginUrl, new StringEntity(jsonRequest.toString(), "UTF-8"), "application/json", new LoginResponseHandler(this.login, this.password));
            } catch (JSONException e) {
                Logger.warning(LoginManager.this.logTag, "Error while parsing json");
                // A JSON error completes with a null result through onTimeout.
                LoginManager.this.onTimeout();
            }
        }

        @Override
        public void onFailureText(Throwable error, String responseText) {
            LoginManager.this.complete(LoginManager.this.context.getResources().getString(NetworkUtils.isNetworkAvailable(LoginManager.this.context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    private class LoginResponseHandler extends JsonResponseHandler {
        private final String login;
        private final String password;

        public LoginResponseHandler(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        public void onSuccessJson(int status, JSONObject response) {
            if (status != 200) {
                LoginManager.this.complete(LoginManager.this.context.getResources().getString(R.string.pelrotia_down));
                return;
            }
            Logger.info(LoginManager.this.logTag, "Login response + " + response.toString());
            try {
                if (response.getString(LoginManager.this.statusKey).equals("ok")) {
                    JSONObject user = response.getJSONObject(LoginManager.this.userKey);
                    SimpleDateFormat sdf = DateFormats.createIsoDateFormat();
                    // Stores the server's expiration as epoch milliseconds, the form
                    // isSessionExpired compares with currentTimeMillis.
                    LoginManager.this.prefs.setSecure(SecureKey.LOGIN_EXPIRATION, String.valueOf(sdf.parse(response.getString(LoginManager.this.expirationKey)).getTime()));
                    // With no server id, the player is looked up or created by first name. With an
                    // id, the first name and id are inserted if absent. Either way, the returned
                    // id becomes player_id.
                    LoginManager.this.prefs.setLong("player_id", user.isNull(LoginManager.this.idKey) ? new PlayerDao(LoginManager.this.context).getOrCreateIdByName(user.getString(LoginManager.this.firstNameKey)) : new PlayerDao(LoginManager.this.context).insertIfAbsent(user.getString(LoginManager.this.firstNameKey), user.getInt(LoginManager.this.idKey)));
                    // Credentials are stored only after the expiration and the player id have been
                    // written.
                    LoginManager.this.storeCredentials(this.login, this.password);
                } else {
                    // A reply that is not ok passes the server's message text to observers.
                    LoginManager.this.complete(response.getString(LoginManager.this.messageKey));
                    return;
                }
            } catch (JSONException e) {
                Logger.warning(LoginManager.this.logTag, "Error while parsing json");
            } catch (ParseException e2) {
                Logger.warning(LoginManager.this.logTag, "Error while parsing date");
            }
            // Reached after a successful login as well as after a parse error, so observers get
            // null in both cases.
            LoginManager.this.onTimeout();
        }

        @Override
        public void onFailureText(Throwable error, String responseText) {
            LoginManager.this.complete(LoginManager.this.context.getResources().getString(NetworkUtils.isNetworkAvailable(LoginManager.this.context) ? R.string.pelrotia_down : R.string.internet_error));
        }
    }

    private void storeCredentials(String login, String password) {
        this.prefs.setSecure(SecureKey.LOGIN_USER, login);
        this.prefs.setSecure(SecureKey.LOGIN_PASSWORD, password);
    }

    private void clearSession(boolean clearPassword) {
        // player_id -1 fails the greater-than-zero test in hasValidPlayer, and an empty expiration
        // fails the length check in isSessionExpired, so each marks the session as ended. With
        // clearPassword false, the stored user and password remain.
        this.prefs.setLong("player_id", -1L);
        this.prefs.setSecure(SecureKey.LOGIN_EXPIRATION, "");
        if (clearPassword) {
            this.prefs.setSecure(SecureKey.LOGIN_PASSWORD, "");
            this.prefs.setSecure(SecureKey.LOGIN_USER, "");
        }
    }

    public String getUser() {
        return this.prefs.getSecure(SecureKey.LOGIN_USER);
    }

    public String getPassword() {
        return this.prefs.getSecure(SecureKey.LOGIN_PASSWORD);
    }

    public boolean login(String login, String password) {
        // Returns false without doing anything while a request is in flight, or when offline after
        // showing a connection error dialog.
        if (this.requesting) {
            return false;
        }
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // The full clear, including stored credentials, happens before the nonce request, so a
            // failed login leaves no old session behind.
            clearSession(true);
            this.requesting = true;
            this.client.get(this.context, this.nonceUrl, new NonceResponseHandler(login, password));
            // complete removes this runnable; if it fires first, it completes the login itself.
            this.handler.postDelayed(new TimeoutRunnable(this), 60000);
            return true;
        }
        Dialogs.showConnectionErrorDialog(this.context);
        return false;
    }

    public String getLostPasswordUrl() {
        return this.context.getResources().getString(R.string.lost_password_url);
    }

    @Override
    protected void complete(Object result) {
        // With no observer registered nothing happens: requesting stays set, the timeout stays
        // pending and no request is cancelled.
        if (countObservers() >= 1) {
            this.requesting = false;
            setChanged();
            notifyObservers(result);
            // Passing null drops every pending callback on the handler, including the
            // TimeoutRunnable, so a finished login is not completed a second time.
            this.handler.removeCallbacksAndMessages(null);
            this.client.cancelRequests(this.context, true);
        }
    }

    public String getDescriptionUrl() {
        return this.context.getResources().getString(R.string.login_description_url);
    }

    public boolean hasValidPlayer() {
        long playerId = AppPreferences.getInstance(this.context).getLongValue("player_id");
        // Ids of zero or below, including the -1 written by clearSession, count as no player
        // without touching the database.
        if (playerId > 0) {
            return new PlayerDao(this.context).exists(playerId);
        }
        return false;
    }

    /**
     * Also treats a value that fails to parse as expired. A stored time one millisecond before now
     * is expired; one equal to now or later is not.
     */
    private boolean isSessionExpired() {
        if (!hasValidPlayer()) {
            return true;
        }
        String expiration = this.prefs.getSecure(SecureKey.LOGIN_EXPIRATION);
        if (expiration == null || expiration.length() < 1) {
            return true;
        }
        try {
            if (System.currentTimeMillis() > Long.valueOf(expiration).longValue()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.warning(this.logTag, "Error while parsing login_expiration");
        }
        return true;
    }

    public void checkSession() {
        if (isSessionExpired()) {
            clearSession(false);
        }
    }

    public void confirmLogout() {
        // Choosing no does nothing. Choosing yes runs LogoutClickListener, which also clears the
        // credentials and reopens the login fragment.
        new AlertDialog.Builder(this.context).setMessage(R.string.logout_message).setPositiveButton(R.string.yes, new LogoutClickListener(this)).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Requires the activity given to the constructor to be a NavigationActivity; otherwise the
     * cast throws ClassCastException.
     */
    final void openNavigation() {
        ((NavigationActivity) this.context).showFragmentExit(LoginFragment.createLoginFragment());
    }

    /**
     * Used by the handlers after JSON errors and after a successful login, and always completes
     * with a null result.
     */
    @Override
    protected void onTimeout() {
        complete(null);
    }
}

/*
 * Runs a contest draw against the server: registerDraw() asks for a scratch card, and a winning
 * answer stores a token and prize in secure preferences, which claimReward() later redeems.
 * Request bodies are JSON encrypted with AES under the contest key and IV, and ContestBaseHandler
 * decrypts replies the same way before the handlers read a status code. The static helpers read
 * and write the shared contest state of token, prize and reward deadline. A claim needs
 * isContestActive(), which needs a token and a future deadline, so markCardScratched() must run
 * between a winning draw and the claim.
 */
package com.pelrotia.app.francais4e.util.license2;

import android.content.Context;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.dialog.ToastUtils;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestClient extends BaseApiClient {

    public ContestClient(Context context) {
        super(context, "text/plain");
    }

    public static void setContestEmail(Context context, String email) {
        AppPreferences.getInstance(context).setSecure(AppPreferences.SecureKey.CONTEST_EMAIL, email);
    }

    private static String getContestToken(Context context) {
        return AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.CONTEST_TOKEN);
    }

    public static boolean isContestActive(Context context) {
        // A winning draw stores deadline 0, so this stays false until markCardScratched() sets a
        // real deadline; scratched at 10:00, a claim is accepted until 10:00 the next day.
        return !getContestToken(context).isEmpty() && System.currentTimeMillis() < getRewardDeadline(context);
    }

    public static String getContestEmail(Context context) {
        return AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.CONTEST_EMAIL);
    }

    private static long getRewardDeadline(Context context) {
        return AppPreferences.getInstance(context).getContestLong(AppPreferences.ContestKey.CONTEST_REWARD_DEADLINE);
    }

    private static void setRewardDeadline(Context context, long time) {
        AppPreferences.getInstance(context).setContestLong(AppPreferences.ContestKey.CONTEST_REWARD_DEADLINE, time);
    }

    private static void setContestToken(Context context, String token) {
        AppPreferences.getInstance(context).setSecure(AppPreferences.SecureKey.CONTEST_TOKEN, token);
    }

    public static String getContestPrize(Context context) {
        return AppPreferences.getInstance(context).getSecure(AppPreferences.SecureKey.CONTEST_PRIZE);
    }

    /**
     * Adds one calendar date, so the deadline falls at the same wall-clock time on the next date.
     */
    public static void setRewardDeadlineInOneDay(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        setRewardDeadline(context, calendar.getTimeInMillis());
    }

    /**
     * Once a won card is scratched, its prize stays reserved for one day.
     */
    public static void markCardScratched(Context context) {
        // With no stored prize no deadline is set, so claimReward() keeps returning false.
        if (!getContestPrize(context).isEmpty())
            setRewardDeadlineInOneDay(context);
    }

    public static String getReclamationAddress(Context context) {
        return context.getString(R.string.contest_reclamation_address);
    }

    private static void setContestPrize(Context context, String prize) {
        AppPreferences.getInstance(context).setSecure(AppPreferences.SecureKey.CONTEST_PRIZE, prize);
    }

    /**
     * Deadline 0 alone already makes isContestActive() false.
     */
    public static void reset(Context context) {
        setContestToken(context, "");
        setContestPrize(context, "");
        setRewardDeadline(context, 0);
    }

    private void postRequest(String url, JSONObject json, ContestBaseHandler handler) {
        // The same key and IV decrypt the reply in ContestBaseHandler, so both sides must change
        // together.
        String body = AesCipher.encryptWithHexKey(json.toString(), SecretKeys.CONTEST_KEY.text, SecretKeys.CONTEST_IV.text);
        this.post(baseUrl + url, new StringEntity(body, "UTF-8"), "text/plain", handler);
    }

    /**
     * Returns false without sending when a request is already running or the network is down;
     * otherwise true, and the outcome reaches observers later. The incomes argument is sent as the
     * contest id.
     */
    public Boolean registerDraw(int incomes) {
        if (!isReady()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("device_uid", this.getAndroidId());
            json.put("application_uid", this.getApplicationUid());
            json.put("contest_id", incomes);
            json.put("email", getContestEmail(context));
            postRequest("draw_register", json, new ContestRegisterHandler());
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Besides readiness, needs an active contest; ContestRewardHandler clears the token once it
     * reads a status, so a token is claimed only once.
     */
    public Boolean claimReward() {
        boolean isActive = isContestActive(context);
        if (!isReady() || !isActive) {
            return false;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("token", getContestToken(context));

            postRequest("draw_reward", json, new ContestRewardHandler());
        } catch (Exception e) {
        }
        return true;
    }

    private class ContestBaseHandler extends EncryptedJsonHandler {
        @Override
        public String decrypt(String content) {
            return AesCipher.decryptWithHexKey(content, SecretKeys.CONTEST_KEY.text, SecretKeys.CONTEST_IV.text);
        }
    }

    private class ContestRegisterHandler extends ContestBaseHandler {

        private final String logTag = ContestRegisterHandler.class.toString();

        @Override
        public void onFailureText(final Throwable error, final String content) {
            // Observers get an Integer resource id here but plain strings or null from parsed
            // replies.
            ContestClient.this.complete(R.string.internet_error);
            Logger.errorWithThrowable(logTag, "", error);
        }

        @Override
        public void onJson(JSONObject json) {
            Logger.info(logTag, json.toString());
            try {
                int status = json.getInt("status");

                switch (status) {
                    // Status 4 is a win: token and prize are kept, the deadline is cleared until
                    // the card is scratched, and observers receive the prize string.
                    case 4:

                        String token = json.getString("token");
                        String prize = json.getString("prize");
                        setContestToken(context, token);
                        setContestPrize(context, prize);
                        setRewardDeadline(context, 0);
                        complete(prize);
                        return;
                    // Status 2 shows a six-second toast and then leaves the switch to reach the
                    // reset below, like any other status.
                    case 2:
                        ToastUtils.showToast(context, R.string.contest_limit_reach, 6000);
                        break;
                }
            } catch (JSONException e) {
                Logger.errorWithThrowable(logTag, "", e);
            }
            // Reached for every status except 4 and on parse errors; observers then get null
            // through onTimeout().
            reset(context);
            onTimeout();
        }
    }

    private class ContestRewardHandler extends ContestBaseHandler {

        private final String logTag = ContestRewardHandler.class.toString();

        @Override
        public void onFailureText(final Throwable error, final String content) {
            ContestClient.this.complete(R.string.internet_error);
            Logger.errorWithThrowable(logTag, "", error);
        }

        @Override
        public void onJson(JSONObject json) {
            Logger.info(logTag, json.toString());
            try {
                int status = json.getInt("status");
                // Cleared before the status is inspected, so every parsed reply consumes the
                // token; if status is missing, getInt throws first and the token is kept.
                setContestToken(context, "");

                switch (status) {
                    // Status 2 means the reward was already claimed; status 0 completes with null
                    // through onTimeout().
                    case 2:
                        complete(context.getString(R.string.contest_reward_duplicated));
                        return;
                    case 0:
                        onTimeout();
                        return;
                }
            } catch (JSONException e) {
                Logger.errorWithThrowable(logTag, "", e);
            }
            // Any other status or a parse error ends with the generic reward error message.
            complete(context.getString(R.string.contest_reward_error));

        }
    }
}

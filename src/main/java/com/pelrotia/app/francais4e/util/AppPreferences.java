/*
 * Keeps the app's settings in one shared preferences file, behind a single process-wide instance
 * whose first creation also runs a one-time settings migration. Values use three storage styles:
 * plain strings for ContentKey, booleans for FlagKey, and DatabaseCrypt-encrypted text for
 * SecureKey, ContestKey and a few fixed keys. Typed getters pair each enum key with a default;
 * convenience getters take that default from resources or AppSettings. Every write commits on its
 * own editor, so each setter is persisted before it returns.
 */
package com.pelrotia.app.francais4e.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.crypto.DatabaseCrypt;

import java.io.File;

public class AppPreferences {

    private static final String logTag = AppPreferences.class.getName();
    /**
     * Contexte de l'application
     */
    private Context context;

    /**
     * A null context leaves the field unset, and every later preference access then fails on
     * getSharedPreferences.
     */
    private AppPreferences(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public static AppPreferences getInstance(Context context) {
        // Only the first call builds the instance; later calls return it unchanged and ignore
        // their context argument.
        if (instance == null) {
            // An Activity is swapped for its application context so the long-lived instance does
            // not hold on to the Activity.
            instance = new AppPreferences(context instanceof Activity ? ((Activity) context).getApplicationContext() : context);

            // A result of -1 means settings_version was never written, so the migration runs once
            // per install until version 1 is stored.
            if (instance.getIntOrDefault("settings_version") == -1) {
                try {
                    // Migrate player_id to a long value from String
                    SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);

                    // The old identifier is read as text before setLong replaces the entry under
                    // the same key.
                    String oldPlayerId = settings.getString("player_id", null);
                    // A missing or empty identifier falls back to "1", so the migrated value
                    // becomes 1L; "42" becomes 42L.
                    if (oldPlayerId == null || oldPlayerId.equals("")) {
                        oldPlayerId = "1";
                    }
                    // Text that is not a number, such as "abc", makes Long.parseLong throw, and
                    // the catch below only logs it.
                    instance.setLong("player_id", Long.parseLong(oldPlayerId));

                    SharedPreferences.Editor editor = settings.edit();
                    // Remove "root_dir" from preferences
                    editor.remove("root_dir");
                    editor.commit();
                } catch (Exception e) {
                    // Even after a failed migration, the version is set to 1 below, so the
                    // migration is not retried.
                    Logger.errorWithThrowable(logTag, "Error while migrate player_id type", e);
                }

                // Set the settings version
                instance.setInt("settings_version", 1);
            }
        }
        return instance;
    }

    private static AppPreferences instance;

    /**
     * When decryption yields null, the given default is returned as is, without being encrypted or
     * stored.
     */
    private String getDecryptedString(String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        String encryptedValue = settings.getString(key, null);
        String retval = DatabaseCrypt.decrypt(encryptedValue);
        return retval != null ? retval : defValue;
    }

    /**
     * The value is encrypted before it is written, so only getDecryptedString can read it back
     * meaningfully.
     */
    private void putEncryptedString(String key, String value) {
        String encryptedValue = DatabaseCrypt.encrypt(value);
        putString(key, encryptedValue);
    }

    private void putString(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getStringOrEmpty(String key) {
        return getDecryptedString(key, "");
    }

    /**
     * The default is turned into text so the same parse covers both paths: with default 5 and
     * nothing readable stored, "5" parses back to 5. Stored text that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getEncryptedInt(String key, int defaultValue) {
        String retval = getDecryptedString(key, "" + defaultValue);
        return Integer.valueOf(retval);
    }

    /**
     * Names of plain, unencrypted string preferences, read and written through getContent and
     * setContent.
     */
    public enum ContentKey {

        NOTATION_TYPE("notation_type"),
        CONTENT_UID("content_uid"),
        CONTENT_RACOLED("Ag50WbZnY4tZ"),
        UPLOAD_PARENT_MAIL("hqs uplqpded ,qil"),
        GCM_REGISTRATION_ID("GCM_REGISTRATION_ID"),
        CONTENT_DIR("WovWPPO85DCAwcsq");
        String key;

        private ContentKey(String key) {
            this.key = key;
        }
    }

    /**
     * Names of boolean preferences, read and written through getFlag and setFlag.
     */
    public enum FlagKey {

        SCIENTIFIC_CALCULATOR("scientific_calc"),
        SOUND_ENABLED("enable_sound"),
        DL_PAUSED("dl_paused"),
        HAS_SHOWED_SLOW_DEVICE("hasShowedSlowDevice"),
        FIRST_STARTUP("local_json_parsed"),
        SHOULD_VALIDATE_LICENCE("3OPhKMoFjIX1"),
        HAD_TEMPORARY_ACCESS("1doJzEJjCXSt"),
        MIGRATION_3_0("sqilor ,ercry"),
        SHARE_ENABLED("1kLlI8tE5eHc"),
        SPEECH_SYNTHESIS("Hqtsune ,iku"),
        HAS_TUTORIAL("nYx07TVeak44"),
        HAS_FINISHED_PARENT_MAIL("hqs finishepqrenq ,qil"),
        MIGRATION_3_1("413GnZ@AqJ*Ry*$i"),
        WIN_COINS_RATING("s2BgPZPzBlsZyLa1"),
        POWER_UP_EMAIL("z^*BK1I!706J$hMc"),
        POWER_UPS_POPUP("%StQljO!oXXhdOZ7"),
        RULES_ACCEPTED("0i5bMPMeben6iyv7"),
        HAS_FINISHED_ADS_POPUP("Le cafe jap est pas bon"),
        APPLICATION_ACCESS_CHECKED("6CYCf0N7Tz&E&t#z"),
        PREPACKAGED_ENABLED("6Ot65rdxN9CRtC4d"),
        HAS_FINISHED_NOTICE_POPUP("9rn65LEju6AV4hon");

        String key;

        private FlagKey(String key) {
            this.key = key;
        }
    }

    /**
     * Names of string preferences stored encrypted, read and written through getSecure and
     * setSecure.
     */
    public enum SecureKey {

        LICENSE_EXPIRATION("EZOJEdfEa"),
        LOGIN_EXPIRATION("ZLuKMANXw3AN"),
        LOGIN_USER("F33NNcP6MdfT"),
        LOGIN_PASSWORD("lDusLm6Jt0kt"),
        SUBSCRIPTION_CHECK_DATE("tLr3ru2h39Je"),
        RATING_CONSUMED("D8kUELuC6zwr"),
        CONTEST_EMAIL("cD@3r0lJBLN&5JA^"),
        CONTEST_TOKEN("xKjPuNh^J4HL!%8G"),
        CONTEST_PRIZE("3X^f2HMEAYz2r75a"),
        LICENSE_CODE("AhZEx1Q$eL&QW$8c");
        String key;

        private SecureKey(String key) {
            this.key = key;
        }
    }

    // Long
    public enum ContestKey {

        CONTEST_REWARD_DEADLINE("yU41!6GdWApTgZ@C");
        String key;

        private ContestKey(String key) {
            this.key = key;
        }
    }

    /**
     * Returns -1 when nothing decryptable is stored.
     */
    public long getContestLong(ContestKey key) {
        return getContestLong(key, -1);
    }

    public long getContestLong(ContestKey key, long defaultValue) {
        // The long is kept as encrypted decimal text, so the default goes through the same
        // string-to-long parse as a stored value.
        String retval = getDecryptedString(key.key, "" + defaultValue);
        return Long.valueOf(retval);
    }

    public void setContestLong(ContestKey key, long value) {
        putEncryptedString(key.key, String.valueOf(value));
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("itooch_prefs",
                0);
        return sp.getLong(key, defaultValue);
    }

    /**
     * Unlike getContent(key), this returns null rather than "" when no uid is stored.
     */
    public String getContentUid() {
        return getContent(ContentKey.CONTENT_UID, null);
    }

    public String getSecure(SecureKey key) {
        return getSecure(key, "");
    }

    public String getSecure(SecureKey key, String defaultValue) {
        return getDecryptedString(key.key, defaultValue);
    }

    public String getContent(ContentKey key) {
        return getContent(key, "");
    }

    /**
     * Reads the raw stored string with no decryption; values written by setSecure are not readable
     * this way.
     */
    public String getContent(ContentKey key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        return settings.getString(key.key, defaultValue);
    }

    public void setTextSize(int textSize) {
        setInt("text_size", textSize);
    }

    /**
     * Pairs with getStoredLong, which returns 0 when this key is unset.
     */
    public void setStoredLong(long value) {
        setLong("uJiAlkALKsJh6Dh9f4dQ", value);
    }

    public void setFlag(FlagKey key, Boolean value) {
        setBoolean(key.key, value);
    }

    public void setContentUid(String contentUid) {
        this.setContent(ContentKey.CONTENT_UID, contentUid);
    }

    @Deprecated
    public void setBoolean(String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setScientificCalculator(boolean value) {
        this.setFlag(FlagKey.SCIENTIFIC_CALCULATOR, value);
    }

    public boolean getFlag(FlagKey key) {
        return getFlag(key, false);
    }

    public boolean getFlag(FlagKey key, boolean defaultValue) {
        return getBoolean(key.key, defaultValue);
    }

    @Deprecated
    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        return settings.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        return settings.getInt(key, defaultValue);
    }

    /**
     * The trailing File.separator lets callers append file names directly.
     */
    public String getContentDir() {
        return FileUtils.getExportSubPath(context, getContent(AppPreferences.ContentKey.CONTENT_DIR)) + File.separator;
    }

    public void setSecure(SecureKey key, String value) {
        this.putEncryptedString(key.key, value);
    }

    public void setContent(ContentKey key, String value) {
        this.putString(key.key, value);
    }

    /**
     * Stores the given value as the content directory name that getContentDir resolves under the
     * export path.
     */
    public void setContentDir(String renewalContentUid) {
        this.setContent(ContentKey.CONTENT_DIR, renewalContentUid);
    }

    public void setLong(String key, long value) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.setFlag(FlagKey.SHARE_ENABLED, shareEnabled);
    }

    public void setNotationType(java.lang.String notationType) {
        this.setContent(ContentKey.NOTATION_TYPE, notationType);
    }

    /**
     * Stored encrypted as decimal text; read it back with getEncryptedInt, not getInt.
     */
    public void setIntAsString(String key, int value) {
        this.putEncryptedString(key, String.valueOf(value));
    }

    public void setSpeechSynthesis(boolean speechSynthesisEnabled) {
        this.setFlag(FlagKey.SPEECH_SYNTHESIS, speechSynthesisEnabled);
    }

    public boolean isScientificCalculator() {
        // Until the flag is set, the default comes from the scientific_calculator boolean
        // resource.
        return this.getFlag(FlagKey.SCIENTIFIC_CALCULATOR, context.getResources().getBoolean(R.bool.scientific_calculator));
    }

    public java.lang.String getNotationType() {
        // Until a notation type is stored, AppSettings.getInputKind supplies the value.
        return this.getContent(ContentKey.NOTATION_TYPE, AppSettings.getInputKind());
    }

    public void setRatingConsumed(String ratingConsumed) {
        this.setSecure(SecureKey.RATING_CONSUMED, ratingConsumed);
    }

    /**
     * The parameter name is misleading: it serves any int key, including settings_version during
     * migration.
     */
    public void setInt(String key, int textSize) {
        SharedPreferences settings = context.getSharedPreferences("itooch_prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, textSize);
        editor.commit();
    }

    /**
     * Indicates if first startup tutorial must be displayed
     */
    public void setHasTutorial(boolean hasTutorial) {
        setFlag(FlagKey.HAS_TUTORIAL, hasTutorial);
    }

    public String getRatingConsumed(String defaultValue) {
        return this.getSecure(SecureKey.RATING_CONSUMED, defaultValue);
    }

    public boolean isShareEnabled() {
        // Until the flag is set, the default comes from the SHARE_ENABLED_BY_DEFAULT app setting.
        return this.getFlag(FlagKey.SHARE_ENABLED, AppSettings.readBoolean(context, AppSettings.BoolFlag.SHARE_ENABLED_BY_DEFAULT));
    }

    public int getTextSize() {
        // Returns 16 until setTextSize has stored a value.
        return this.getInt("text_size", 16);
    }

    public void setHiddenString(String value) {
        // Pairs with getHiddenString, which returns "" when nothing decryptable is stored.
        putEncryptedString("V6iYIbw7I10A", value);
    }

    public long getLongValue(String key) {
        return getLong(key, -1);
    }

    public boolean isSpeechSynthesis() {
        return this.getFlag(FlagKey.SPEECH_SYNTHESIS, AppSettings.readBoolean(context, AppSettings.BoolFlag.SPEECH_SYNTHESIS_DEFAULT_ON));
    }

    public int getIntOrDefault(String key) {
        // Returns -1 for a missing key, which getInstance uses to detect unmigrated settings.
        return getInt(key, -1);
    }

    public boolean hasTutorial() {
        // Returns true until the flag is explicitly stored as false.
        return this.getFlag(FlagKey.HAS_TUTORIAL, true);
    }

    public String getHiddenString() {
        return getStringOrEmpty("V6iYIbw7I10A");
    }

    public long getStoredLong() {
        return getLong("uJiAlkALKsJh6Dh9f4dQ", 0L);
    }
}

/*
 * Holds the build settings in two enum maps filled by loadSettings, which looks up each constant's
 * lower-case name as a bool or string resource of the app's package. readBoolean and readString
 * load on first use when their map is empty. The other getters read the maps as they stand and
 * give false or an empty string until something has loaded them. All map access synchronizes on
 * the class.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.content.res.Resources;

import com.pelrotia.app.francais4e.util.keys.SecretKeys;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of the build, read once from the resources (res/values/settings.xml, and the
 * application name and uid strings): each key is the resource of the same name in lower case.
 */
public class AppSettings {

    public enum BoolFlag {
        SINGLE_CONTENT_MODE,
        EXPANSION_ENABLED,
        FULL_VERSION,
        ADS_BANNER,
        INAPP_ENABLED,
        AMAZON_MODE,
        SCHOOL_MODE,
        LITE_BRANDING,
        POWER_UPS_ENABLED,
        SHARE_ENABLED,
        SHARE_ENABLED_BY_DEFAULT,
        FOLLOW_US_ENABLED,
        NEWSLETTER_POPUP,
        NOTICE_WARNINGS,
        SPEECH_SYNTHESIS_ON,
        SPEECH_SYNTHESIS_DEFAULT_ON
    }

    public enum StringKey {
        APPLICATION_NAME,
        APPLICATION_UID,
        LANGUAGE,
        INPUT_KIND,
        TOPIC_ARN
    }

    private static final Map<BoolFlag, Boolean> flags = new EnumMap<BoolFlag, Boolean>(BoolFlag.class);
    private static final Map<StringKey, String> strings = new EnumMap<StringKey, String>(StringKey.class);

    public static synchronized void loadSettings(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (BoolFlag flag : BoolFlag.values()) {
            // SINGLE_CONTENT_MODE, for instance, is read from the bool resource
            // single_content_mode, and Locale.ROOT keeps the lower-casing free of the device
            // language's own case rules. A missing resource gives identifier 0, on which
            // getBoolean or getString throws Resources.NotFoundException, so every constant needs
            // its resource.
            flags.put(flag, res.getBoolean(res.getIdentifier(flag.name().toLowerCase(Locale.ROOT), "bool", pkg)));
        }
        for (StringKey key : StringKey.values()) {
            strings.put(key, res.getString(res.getIdentifier(key.name().toLowerCase(Locale.ROOT), "string", pkg)));
        }
    }

    public static synchronized boolean readBoolean(Context context, BoolFlag flag) {
        if (flags.isEmpty()) {
            loadSettings(context);
        }
        // After a successful load every flag has an entry, so the unboxing here finds a value.
        return flags.get(flag);
    }

    public static synchronized String readString(Context context, StringKey key) {
        if (strings.isEmpty()) {
            loadSettings(context);
        }
        return strings.get(key);
    }

    private static synchronized boolean flag(BoolFlag flag) {
        // Nothing is loaded here: a map not yet filled gives false, through
        // Boolean.TRUE.equals(null).
        return Boolean.TRUE.equals(flags.get(flag));
    }

    private static synchronized String string(StringKey key) {
        String value = strings.get(key);
        return value != null ? value : "";
    }

    public static boolean isSingleContentMode() {
        return flag(BoolFlag.SINGLE_CONTENT_MODE);
    }

    public static boolean isExpansionEnabled() {
        return flag(BoolFlag.EXPANSION_ENABLED);
    }

    public static boolean isFullVersion() {
        return flag(BoolFlag.FULL_VERSION);
    }

    public static boolean isAdsBannerEnabled() {
        return flag(BoolFlag.ADS_BANNER);
    }

    public static boolean isAmazonMode() {
        return flag(BoolFlag.AMAZON_MODE);
    }

    /**
     * The address that the system property francais4e.server gives, to point the app's servers
     * (its two API servers, AWS S3 and SNS) at another one, such as the stand-in that the launcher
     * and the tests start on this machine; null when unset.
     */
    public static String otherServer() {
        String base = System.getProperty("francais4e.server");
        // An empty property counts as unset.
        return base == null || base.isEmpty() ? null : base;
    }

    /**
     * The base address of one of the app's two API servers.
     */
    public static String serverBase(SecretKeys server) {
        // Without the property, each server keeps the base given by its key's text.
        return otherServer() == null ? server.text : otherServer();
    }

    public static boolean hasTopicArn() {
        // False both when the resource is empty and when the settings were never loaded.
        return string(StringKey.TOPIC_ARN).length() > 0;
    }

    public static String getApplicationUid() {
        return string(StringKey.APPLICATION_UID);
    }

    /**
     * The notation used until the player picks one: "digit" or "letter".
     */
    public static String getInputKind() {
        return string(StringKey.INPUT_KIND);
    }

    public static String getLanguage() {
        return string(StringKey.LANGUAGE);
    }

    public static boolean isFrench() {
        return "fr".equals(getLanguage());
    }

    /**
     * French and English give the Locale constants themselves, which callers compare with ==.
     */
    public static Locale getLocale() {
        String language = getLanguage();
        // Any other code, such as "de", gets a new Locale on each call, equal to the last one but
        // not the same object.
        if ("fr".equals(language)) {
            return Locale.FRANCE;
        } else if ("en".equals(language)) {
            return Locale.ENGLISH;
        }
        return new Locale(language);
    }
}

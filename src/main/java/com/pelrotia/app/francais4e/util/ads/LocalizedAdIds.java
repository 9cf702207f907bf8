package com.pelrotia.app.francais4e.util.ads;

import com.pelrotia.app.francais4e.util.AppSettings;

import java.util.Locale;

public class LocalizedAdIds {

    String frenchValue = null;
    String englishValue = null;

    /**
     * Returns null for any other locale or when the matching language has no value. Locales are
     * compared by reference to the Locale constants.
     */
    public String getLocalized() {
        Locale locale = AppSettings.getLocale();
        if (locale == Locale.FRANCE) {
            if (frenchValue != null) {
                return frenchValue;
            }
        }
        else if (locale == Locale.ENGLISH) {
            if (englishValue != null) {
                return englishValue;
            }
        }
        return null;
    }

    /**
     * Language codes are matched case-insensitively; other codes are ignored, and a repeated code
     * overwrites the earlier value.
     */
    public void setForLanguage(String language, String value) {
        if (language.equalsIgnoreCase("fr")) {
            this.frenchValue = value;
        }
        else if (language.equalsIgnoreCase("en")) {
            this.englishValue = value;
        }
    }

}

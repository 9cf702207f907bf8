package com.pelrotia.app.francais4e.util.ads;

import android.content.Context;

import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds skinning overrides loaded from a "skinning" folder under an extraction directory: a colour
 * map from colors.json, localized strings from strings.json and strings-fr.json, and PNG files
 * from folders whose names start with "drawable". Lookups take an Android resource id, convert it
 * to its entry name and return the matching override. Any exception, including calls made before
 * initialize has created the maps, makes them return null. The state is static and shared
 * process-wide.
 */
public class SkinResources {

    private final static String TAG = SkinResources.class.toString();

    /**
     * Keyed by file name including ".png". Each resolver collects that file's copies from every
     * drawable folder.
     */
    private static HashMap<String, DrawableVariantResolver> resolvers = null;
    private static HashMap<String, LocalizedAdIds> localizedIds = null;
    /**
     * Replaced only when a colors.json loads. initialize does not reset it, so a forced reload
     * without that file keeps the previous map.
     */
    private static HashMap<String, Integer> idsByName = null;

    /**
     * An unknown id makes getResourceEntryName throw Resources.NotFoundException, which is caught
     * and yields null.
     */
    public static Integer getIntegerResource(Context context, int androidResourceId) {
        Integer value = null;
        try {
            String resourceName = context.getResources().getResourceEntryName(androidResourceId);
            value = idsByName.get(resourceName);
        }
        catch (Exception ex) {
            // do nothing
        }
        return value;
    }

    /**
     * Every file in one drawable folder whose name ends in "png" is registered under its own name.
     */
    private static void loadPngs(File directory) {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.getName().endsWith("png")) {
                registerResolver(file);
            }
        }
    }

    /**
     * Each top-level key becomes a localized entry for the given language. A failure is logged and
     * ends that file, but keys already registered are kept.
     */
    private static void loadStrings(File file, String language) {
        try {
            JSONObject json = JsonConfigImporter.readJson(new FileInputStream(file));
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                registerLocalized(key, json.getString(key), language);
            }
        }
        catch (Exception ex) {
            Logger.errorWithThrowable(SkinResources.TAG, "", ex);
        }
    }

    public static void initialize(String extractDirectory) {
        initialize(extractDirectory, false);
    }

    /**
     * A key found in both strings.json and strings-fr.json ends up with both values in one
     * LocalizedAdIds. A repeated key in the same language keeps the last value.
     */
    private static void registerLocalized(String key, String value, String language) {
        LocalizedAdIds localized = localizedIds.get(key);
        if (localized == null) {
            localized = new LocalizedAdIds();
            localizedIds.put(key, localized);
        }
        localized.setForLanguage(language, value);
    }

    /**
     * Loads once per process unless forced; forcing rebuilds the drawable and string maps.
     * Example: "/x" loads from "/x/skinning".
     */
    public static void initialize(String extractDirectory, boolean forced) {
        if (resolvers == null || forced) {
            resolvers = new HashMap<String, DrawableVariantResolver>();
            localizedIds = new HashMap<String, LocalizedAdIds>();
            loadDirectory(extractDirectory + File.separatorChar + "skinning");
        }
    }

    /**
     * Null when the id is unknown, no PNG has that name, or none of its variants exists on disk.
     */
    public static DrawableVariantResolver getResolver(Context context, int androidResourceId) {
        DrawableVariantResolver resolver = null;
        try {
            String resourceName = context.getResources().getResourceEntryName(androidResourceId);
            resolver = findResolver(resourceName);
        }
        catch (Exception ex) {
            // do nothing
        }
        return resolver;
    }

    /**
     * Copies of one file name from different folders share one resolver, and each adds its
     * absolute path.
     */
    private static void registerResolver(File file) {
        String candidateName = file.getName();
        DrawableVariantResolver resolver = resolvers.get(candidateName);
        if (resolver == null) {
            resolver = new DrawableVariantResolver(candidateName);
            resolvers.put(candidateName, resolver);
        }
        resolver.addCandidate(file.getAbsolutePath());
    }

    public static Integer getIntegerByName(String resourceName) {
        return idsByName == null ? null : idsByName.get(resourceName);
    }

    /**
     * Null when no entry exists for the name or the current locale has no value.
     */
    public static String getLocalizedString(Context context, int androidResourceId) {
        try {
            String resourceName = context.getResources().getResourceEntryName(androidResourceId);
            LocalizedAdIds adIds = localizedIds.get(resourceName);
            if (adIds != null) {
                return adIds.getLocalized();
            }
        }
        catch (Exception ex) {
            // do nothing
        }
        return null;
    }

    /**
     * Names are matched by suffix, and "strings-fr.json" does not end with "strings.json", so each
     * file reaches one branch. A missing folder leaves the freshly created maps empty. A failing
     * colors.json is logged and keeps the previous map.
     */
    private static void loadDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().endsWith("colors.json")) {
                    try {
                        idsByName = JsonConfigImporter.loadColorMap(file);
                    }
                    catch (Exception ex) {
                        Logger.warning(SkinResources.TAG, ex.toString());
                    }
                }
                else if (file.getName().endsWith("strings.json")) {
                    loadStrings(file, "en");
                }
                else if (file.getName().endsWith("strings-fr.json")) {
                    loadStrings(file, "fr");
                }
                else if (file.getName().startsWith("drawable")) {
                    loadPngs(file);
                }

            }
        }
    }

    private static DrawableVariantResolver findResolver(String resourceName) {
        // Resource entry names carry no extension, hence ".png" is appended. The existence check
        // runs the resolver's full variant search on first use.
        DrawableVariantResolver resolver = resolvers.get(resourceName + ".png");
        if (resolver != null) {
            if (resolver.exists2()) {
                return resolver;
            }
        }
        return null;
    }

}

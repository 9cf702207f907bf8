package com.pelrotia.app.francais4e.util.ads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.pelrotia.app.francais4e.util.AppSettings;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Chooses, among downloaded PNG files that share one resource name, the file whose folder suffix
 * best matches the device's locale, smallest screen width and density, and records that folder's
 * density scale. SkinResources adds the candidates. resolve searches from the device's own locale
 * and width index down to the default. Within each pair it tries the device density and lower ones
 * first, then the device density and higher ones. The first hit is cached in resolvedPath, and
 * exists2, loadBitmap and getScale all rely on that cached result.
 */
public class DrawableVariantResolver {

    /**
     * Absolute file paths. HashSet iteration order is unspecified, so when two candidates end with
     * the same folder suffix, either may be returned.
     */
    HashSet<String> candidatePaths = new HashSet<String>();
    String resolvedPath;
    String resourceName;
    /**
     * Multiplier of the matched density folder, from 1.0 for no suffix to 4.0 for xxxhdpi. It
     * stays 0.0 until resolve succeeds.
     */
    double scale;

    /**
     * Parallel with the arrays below: densityScales[i] belongs to densitySuffixes[i], and each
     * array runs from generic to most specific.
     */
    private static final String[] localeSuffixes = new String[] {"", "-fr-rFR"};
    private static final String[] screenWidthSuffixes = new String[] {"", "-sw600dp", "-sw800dp"};
    private static final String[] densitySuffixes = new String[] {"", "-hdpi", "-xhdpi", "-xxhdpi", "-xxxhdpi"};
    private static final double[] densityScales = new double[] {1.0, 1.5, 2.0, 3.0, 4.0};

    DrawableVariantResolver(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Example: French locale, smallest width 700 and xhdpi. The search tries fr-rFR-sw600dp with
     * xhdpi, hdpi and no density, then xhdpi, xxhdpi and xxxhdpi. It then repeats with fr-rFR and
     * no width, and finally with the default locale.
     */
    String resolve() {
        if (resolvedPath == null) {
            for (int localeId = localeIndex(); localeId >= 0; localeId--) {
                for (int screenWidthId = screenWidthIndex(); screenWidthId >= 0; screenWidthId--) {
                    // try the device density and lower densities first
                    for (int densityId = densityIndex(); densityId >= 0; densityId--) {
                        String localeSuffix = localeSuffixes[localeId];
                        String screenWidthSuffix = screenWidthSuffixes[screenWidthId];
                        String densitySuffix = densitySuffixes[densityId];
                        resolvedPath = findCandidate(localeSuffix, screenWidthSuffix, densitySuffix);
                        // The null check must come first. exists2 calls resolve, which returns the
                        // just-set resolvedPath, so this checks that the candidate file exists;
                        // with resolvedPath null it would start the whole search again.
                        if (resolvedPath != null && exists2()) {
                            scale = densityScales[densityId];
                            return resolvedPath;
                        }
                    }
                    // then try higher densities
                    for (int densityId = densityIndex(); densityId < densitySuffixes.length; densityId++) {
                        String localeSuffix = localeSuffixes[localeId];
                        String screenWidthSuffix = screenWidthSuffixes[screenWidthId];
                        String densitySuffix = densitySuffixes[densityId];
                        resolvedPath = findCandidate(localeSuffix, screenWidthSuffix, densitySuffix);
                        if (resolvedPath != null && exists2()) {
                            scale = densityScales[densityId];
                            return resolvedPath;
                        }
                    }
                }
            }
            return null;
        }
        else {
            return resolvedPath;
        }
    }

    /**
     * Matches on the suffix of the parent folder name. For example, "-fr-rFR", "-sw600dp" and
     * "-hdpi" need a folder ending in "drawable-fr-rFR-sw600dp-hdpi", and three empty suffixes
     * need a plain "drawable" folder.
     */
    String findCandidate(String localeSuffix, String screenWidthSuffix, String densitySuffix) {
        for (String candidate : candidatePaths) {
            if (new File(candidate).getParent().endsWith("drawable" + localeSuffix + screenWidthSuffix + densitySuffix)) {
                return candidate;
            }
        }
        return null;
    }

    void addCandidate(String filePath) {
        candidatePaths.add(filePath);
    }

    /**
     * Goes through resolve, so calling this before any resolution runs the full search.
     */
    boolean exists2() {
        return new File(resolve()).exists();
    }

    public double getScale() {
        return scale;
    }

    public Bitmap loadBitmap() {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(resolve());
    }

    int localeIndex() {
        // Only when AppSettings returns the Locale.FRANCE object itself are French folders
        // searched; any other locale uses index 0.
        if (AppSettings.getLocale() == Locale.FRANCE) return 1;
        return 0;
    }

    int screenWidthIndex() {
        // The thresholds follow the folder suffixes: 720 dp gives index 1 (-sw600dp), and 900 dp
        // gives index 2 (-sw800dp).
        int sw = Resources.getSystem().getConfiguration().smallestScreenWidthDp;
        if (sw < 600) return 0;
        if (sw >= 800) return 2;
        return 1;
    }

    int densityIndex() {
        // Maps the display density to a suffix index. TV shares hdpi, DENSITY_400 shares xxhdpi,
        // and any unlisted density falls back to index 0, the unsuffixed folder.
        switch (Resources.getSystem().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 0;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 0;
            case DisplayMetrics.DENSITY_HIGH:
                return 1;
            case DisplayMetrics.DENSITY_TV:
                return 1;
            case DisplayMetrics.DENSITY_XHIGH:
                return 2;
            case DisplayMetrics.DENSITY_400:
                return 3;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 3;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return 4;
            default:
                return 0;
        }
    }

}

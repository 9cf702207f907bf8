/*
 * Builds every storage path from the app's files and cache folders, and moves, copies and deletes
 * files and folder trees. The ad paths end in a separator, so getQuizPath and getExportJsonPath
 * append a name straight on. For a campaign with id 42, the description is ads/42/campaign.json
 * under the files folder.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrotia.app.francais4e.model.Promotion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app keeps its files: the installed contents under export/ (one folder per content
 * uid), the ad campaigns under ads/ (one folder per campaign id), and the extraction temp folders.
 */
public class FileUtils {

    public static String getExportPath(Context context) {
        return new File(context.getFilesDir(), "export").getPath();
    }

    public static String getExportSubPath(Context context, String uid) {
        return new File(getExportPath(context), uid).getPath();
    }

    public static String getTempPath(Context context, String name) {
        // Extraction work goes under tmp in the cache folder, which the system may clear, unlike
        // the files folder.
        return new File(new File(context.getCacheDir(), "tmp"), name).getPath();
    }

    public static String getAdDirectory(Context context) {
        return new File(context.getFilesDir(), "ads").getPath();
    }

    /**
     * Ends with a separator, so a file name can be appended.
     */
    public static String getAdSubPath(Context context, String campaignId) {
        return new File(getAdDirectory(context), campaignId).getPath() + File.separator;
    }

    /**
     * The folder where the campaign's package is extracted; ends with a separator.
     */
    public static String getContentDirectory(Context context, Promotion promotion) {
        return getAdSubPath(context, String.valueOf(promotion.getPromotionId()));
    }

    /**
     * The campaign's quiz, a content export folder named after the quiz, inside its package.
     */
    public static String getQuizPath(Context context, Promotion promotion) {
        return getContentDirectory(context, promotion) + promotion.getTitle();
    }

    /**
     * The campaign's description, campaign.json at the top of its package.
     */
    public static String getExportJsonPath(Context context, Promotion promotion) {
        return getContentDirectory(context, promotion) + "campaign.json";
    }

    /**
     * The file behind a file:// uri, or behind a content:// uri of the media store.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are asked for the media store's DATA column; the first row's value is the
        // path, and no cursor or no row gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the target with the source, whether a file or a folder.
     */
    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        // The old target is removed first, so nothing of it survives either a rename or a merge by
        // the copy.
        deleteRecursively(target);
        target.getParentFile().mkdirs();
        // A rename is tried first; when it fails, the tree is copied and the source then deleted.
        if (source.renameTo(target)) {
            return true;
        }
        try {
            copyRecursively(source, target);
        } catch (IOException e) {
            // When the copy fails, the source stays and false is returned.
            return false;
        }
        deleteRecursively(source);
        return true;
    }

    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain or missing file, which ends the recursion; children are
        // deleted before their folder because File.delete does not remove a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void copyRecursively(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // Folders are rebuilt entry by entry, and each file is copied after its parent folders
            // are made.
            to.mkdirs();
            for (String name : from.list()) {
                copyRecursively(new File(from, name), new File(to, name));
            }
        } else {
            to.getParentFile().mkdirs();
            StreamUtils.copyStream(new FileInputStream(from), new FileOutputStream(to));
        }
    }

    public static void deleteFile(String path) {
        // A null path is ignored.
        if (path != null) {
            new File(path).delete();
        }
    }
}

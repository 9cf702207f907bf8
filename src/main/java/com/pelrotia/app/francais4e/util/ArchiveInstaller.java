/*
 * Unpacks zip content into a named directory under the app's export or ad paths and returns that
 * directory, or null on failure. Both public entry points turn a file or stream into an input
 * stream and pass it, with target paths from FileUtils, to a shared worker. That worker optionally
 * skips bytes already consumed, then either extracts straight into the target or, when the target
 * exists, extracts into a temporary directory and copies over it.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ArchiveInstaller {

    private static final String logTag = ArchiveInstaller.class.getName();

    /**
     * @param context     context to get file paths.
     * @param stream      stream to uncompress.
     * @param rainbowDirT1 name of the target directory.
     * @return export path if the uncompression succeeded, otherwise return
     * <code>null</code>.
     */
    public static String extractFromStream(Context context, InputStream stream, String rainbowDirT1, long alreadyRead) {
        // Network-style extraction: the target lies under the export path and the extractor gets
        // isFromNetwork true.
        String exportDir = FileUtils.getExportSubPath(context, rainbowDirT1);
        String tempDir = FileUtils.getTempPath(context, rainbowDirT1);
        return extractStream(stream, tempDir, exportDir, alreadyRead, true);
    }

    public static String extractArchive(Context context, String archivePath, String rainbowDirT1) {
        // Unlike the other entry points, this one targets the ad path and extracts with
        // isFromNetwork false.
        String exportDir = FileUtils.getAdSubPath(context, rainbowDirT1);
        String tempDir = FileUtils.getTempPath(context, rainbowDirT1);
        try {
            return extractStream(new FileInputStream(archivePath), tempDir, exportDir, 0, false);
        } catch (FileNotFoundException e) {
            Logger.errorWithThrowable(logTag, "File not found", e);
            return null;
        }
    }

    private static String extractStream(InputStream stream, String tempDir, String exportDir, long alreadyRead, boolean isFromNetwork) {
        try {
            if (alreadyRead > 0) {
                // skip may skip fewer bytes than requested, so keep skipping until done.
                long remaining = alreadyRead;
                // skip may return 0 before the end, so one byte is read to make progress; -1 means
                // the end, which stops the loop. For example, with 10 bytes to skip, a skip of 4
                // followed by a skip of 0 and one read leaves 5 bytes.
                while (remaining > 0) {
                    long skipped = stream.skip(remaining);
                    if (skipped <= 0) {
                        if (stream.read() == -1) {
                            break;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            }
            File tempFile = new File(tempDir);
            File exportFile = new File(exportDir);
            // An existing target is updated through the temporary directory, so a failed
            // extraction returns before anything is copied over it.
            boolean update = exportFile.exists();
            if (update) {
                // Clears leftovers from an earlier run so the copy only carries files from this
                // archive.
                FileUtils.deleteRecursively(tempFile);
                boolean success = NetworkUtils.ZipExtractor.extract(stream, tempDir, isFromNetwork);
                if (!success) {
                    return null;
                }
                FileUtils.copyRecursively(tempFile, exportFile);
            } else {
                boolean success = NetworkUtils.ZipExtractor.extract(stream, exportDir, isFromNetwork);
                if (!success) {
                    return null;
                }
            }
            File resultCompare = new File(exportDir);
            // An empty result counts as failure. If exportDir is not a directory, list() returns
            // null, and the resulting exception is caught below, which also yields null.
            if (resultCompare.list().length == 0) {
                exportDir = null;
            } else if (update) {
                // The temporary copy is removed only after a successful update; on failure it is
                // left in place.
                FileUtils.deleteRecursively(tempFile);
            }
        } catch (Exception ex) {
            exportDir = null;
        }
        return exportDir;
    }

    public static String extractArchiveFromPath(Context context, String resourcePath, String rainbowDirT1) {
        try {
            // Delegates to extractFromStream, so a local file here still goes to the export path
            // and is treated as coming from the network.
            return ArchiveInstaller.extractFromStream(context, new FileInputStream(resourcePath), rainbowDirT1, 0);
        } catch (FileNotFoundException e) {
            Logger.errorWithThrowable(logTag, "File not found", e);
            return null;
        }
    }
}

/*
 * Checks that resetting contents empties the lesson table and the exported course folder, and that
 * the next start downloads the course again and reinstalls it. The test taps reset, runs the
 * application's resetData directly, then starts the app again and answers its download request
 * with the bundled course export. The static systemDownloads helper, also used by
 * SponsorCampaignTest, completes a queued request: it writes the file where the request asked,
 * marks the request successful and registers a "downloads" provider that returns that file's path.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class ResetContentsTest {

    @Test
    public void resetContentsWipesTheCourseAndInstallsItAgainFromItsDownload() throws Exception {
        NavigationActivity activity = Launcher.startApp();
        Launcher.until(activity, ThemeListExitFragment.class);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settingsLayout);
        settings.getView().findViewById(R.id.resetContents).performClick();
        // The tap only shows a confirmation dialog; nothing is deleted until resetData runs.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        // what "yes" does, but for the restart of the process, which the next start plays
        ((Application) activity.getApplication()).resetData();
        assertEquals(0, new LessonDao(activity).listAll().size());
        assertFalse(new File(FileUtils.getExportSubPath(activity, "F4E")).exists());

        activity = Launcher.startApp();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Steps the app at most ten times and stops at the first queued request, so the next
        // assertion would catch a second one.
        for (int i = 0; i < 10 && downloads.getRequestCount() == 0; i++)
            Launcher.step(activity);
        assertEquals(1, downloads.getRequestCount());
        // The request is looked up by the campaign id of the app's current download, which ties
        // the system's record to the app's own.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(new DownloadDao(activity).findCurrent().getCampaignId()));
        assertEquals("https://www.example.org/francais4e/F4E.zip", request.getUri().toString());
        // Delivers the raw course export as the downloaded archive; once it is imported, the
        // lesson count goes from 0 to 4.
        systemDownloads(request, activity.getResources().openRawResource(R.raw.export_cours));

        Launcher.until(activity, ThemeListExitFragment.class);
        assertEquals(4, new LessonDao(activity).listAll().size());
    }

    /** Plays the system's download manager: the file arrives where the request asked. */
    static void systemDownloads(ShadowDownloadManager.ShadowRequest request, InputStream source) throws Exception {
        // The destination comes from the request the app built, so the file lands wherever the app
        // will look for it.
        final File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = source; FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        // Total and received sizes are set to the same value so the download reads as complete,
        // for example 3000 of 3000 bytes.
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // For any query, whatever the uri or selection, the provider under the authority
        // "downloads" returns one row whose "_data" column holds the file path. Its other methods
        // change nothing.
        ShadowContentResolver.registerProviderInternal("downloads", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }
}

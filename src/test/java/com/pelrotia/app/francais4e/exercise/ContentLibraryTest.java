/*
 * Robolectric tests that follow a content update from end to end. A catalogue with a higher
 * version and one delta URL is published on the test server, and a connectivity broadcast makes
 * the app store that URL on the current content. A click on a library row then opens a
 * confirmation dialog, and its positive button enqueues the delta with the system DownloadManager.
 * confirmTheUpdate holds that shared path and returns the shadow download manager, so each test
 * can then finish or drop the download. The last test drives DownloadQueue directly through shadow
 * request statuses and sizes.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.pelrotia.app.francais4e.ContentListActivity;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;
import com.pelrotia.app.francais4e.util.update.DownloadQueue;
import com.pelrotia.app.francais4e.util.update.DownloadTask;
import com.pelrotia.app.francais4e.util.update.UpdateManager;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.widget.ContentRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class ContentLibraryTest {

    /**
     * The delta address written into the published catalogue; the first test checks that the
     * enqueued request points at exactly this URL.
     */
    private static final String DELTA = "https://www.example.org/francais4e/F4E-1-2.zip";

    @Test
    public void aNewVersionFetchedOnANetworkChangeIsOfferedInTheLibraryAndItsDeltaDownloaded() throws Exception {
        NavigationActivity home = Launcher.startApp();
        ShadowDownloadManager downloads = confirmTheUpdate(home);
        ShadowDownloadManager.ShadowRequest delta = shadowOf(downloads.getRequest(0));
        assertEquals(DELTA, delta.getUri().toString());
        // Hands the raw course export back as the finished download; once it is applied, the
        // success toast shows and the stored update URL goes back to null.
        ResetContentsTest.systemDownloads(delta, home.getResources().openRawResource(R.raw.export_cours));
        assertTrue(Launcher.await(() -> home.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(new DownloadDao(home).findCurrent().getUpdateUrl());
    }

    @Test
    public void anUpdateIgnoredWhileItDownloadsIsCancelledAndStaysOffered() throws Exception {
        NavigationActivity home = Launcher.startApp();
        confirmTheUpdate(home);
        // the wait dialog that a row shows while the update runs, and its "ignore and continue"
        new UpdateManager(home, new Handler(Looper.getMainLooper())).showProgressDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button the update URL must still be stored, so waiting for it to
        // become null must end in false.
        assertFalse(Launcher.await(() -> new DownloadDao(home).findCurrent().getUpdateUrl() == null));
    }

    /**
     * Shared path for both update tests, returning once exactly one download request exists. The
     * activity passed in must come from Launcher.startApp, since the half-hour check below assumes
     * the splash has already fetched the catalogue.
     */
    private static ShadowDownloadManager confirmTheUpdate(NavigationActivity home) throws Exception {
        Launcher.until(home, ThemeListExitFragment.class);
        String catalogue;
        try (InputStream in = home.getResources().openRawResource(R.raw.json)) {
            catalogue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Both replacements need the raw catalogue to contain "\"version\": 1" and "\"deltas\":
        // []" with exactly this spacing; otherwise replace changes nothing and no update is
        // offered.
        Launcher.server.publishCatalogue("francais4e", catalogue.replace("\"version\": 1", "\"version\": 2")
                .replace("\"deltas\": []", "\"deltas\": [ { \"id\": 1, \"delta_url\": \"" + DELTA + "\" } ]"));
        DownloadDao contents = new DownloadDao(home);

        // the splash fetched the catalogue: a network change within half an hour fetches nothing
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(Launcher.await(() -> contents.findCurrent().getUpdateUrl() != null));
        // eight hours later it does
        AppPreferences.getInstance(home).setLong("vf4hr1vsh", System.currentTimeMillis() / 1000 - 8 * 3600);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Launcher.await(() -> DELTA.equals(contents.findCurrent().getUpdateUrl())));

        NavigationActivity library = Robolectric.buildActivity(ContentListActivity.class).setup().get();
        Launcher.until(library, ContentListFragment.class);
        // Runs a second of queued main-looper work so the list is filled before a row is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Keeps the current latest dialog, so the wait below only succeeds on a dialog opened by
        // the click.
        Dialog before = ShadowDialog.getLatestDialog();
        Launcher.views(library.getFragmentManager().findFragmentById(R.id.mainLayout).getView(), ContentRow.class).get(0).performClick();
        assertTrue(Launcher.await(() -> ShadowDialog.getLatestDialog() != before));
        assertEquals(home.getString(R.string.udpate_available), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected; an extra enqueue would fail this wait.
        assertTrue(Launcher.await(() -> downloads.getRequestCount() == 1));
        return downloads;
    }

    /**
     * Skips the UI: the catalogue is imported directly, and the course URL is enqueued twice on
     * the queue singleton, each time with a fresh task. Each shadow request is then shaped so its
     * task reaches a different status.
     */
    @Test
    public void theQueueTellsAFailedDownloadFromOneThatWouldNotFit() throws Exception {
        Launcher.prepareDevice();
        Context context = RuntimeEnvironment.getApplication();
        JsonConfigImporter.importFromStream(context.getResources().openRawResource(R.raw.json), context);
        Content course = new DownloadDao(context).findCurrent();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadQueue queue = DownloadQueue.getInstance(context);

        DownloadTask failed = DownloadTask.create(course, new Handler(Looper.getMainLooper()));
        // enqueueDownload returns the id used to look up the shadow request; marking it failed
        // must drive the task's status field to 776.
        shadowOf(downloads.getRequest(queue.enqueueDownload(course.getDownloadUrl(), failed))).setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(Launcher.await(() -> failed.status == 776));

        DownloadTask tooBig = DownloadTask.create(course, new Handler(Looper.getMainLooper()));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(queue.enqueueDownload(course.getDownloadUrl(), tooBig)));
        // A total size of 1L << 30, that is 1,073,741,824 bytes, together with a running status,
        // must end the task at 400 rather than 776.
        request.setTotalSize(1L << 30);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        assertTrue(Launcher.await(() -> tooBig.status == 400));
    }
}

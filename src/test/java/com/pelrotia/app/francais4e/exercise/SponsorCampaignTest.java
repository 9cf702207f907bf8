/*
 * Follows a sponsor's ad campaign from the catalogue to the screen. The first test publishes a
 * catalogue that lists one campaign and answers the app's download with a package archive built
 * here. It then checks the start video, the capped banner on the chapter list, and that restoring
 * an owned course purchase leaves no banner to show. The second test stores a campaign with two
 * image interstitials directly, then drives BannerAdController page by page: one picture shows on
 * every third page, and the pictures alternate.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingStandIn;
import com.pelrotia.app.francais4e.InterstitialAdActivity;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.AdCampaignItemDao;
import com.pelrotia.app.francais4e.dao.BannerAdDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.database.CampaignManager;
import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.ads.BannerAdController;
import com.pelrotia.app.francais4e.util.json.JsonConfigImporter;
import com.pelrotia.app.francais4e.widget.AdBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class SponsorCampaignTest {

    /**
     * PACKAGE is the address the catalogue gives for the campaign's archive; SPONSOR is the link
     * target of the banner and the pictures.
     */
    private static final String PACKAGE = "https://www.example.org/francais4e/printemps.zip";
    private static final String SPONSOR = "https://www.example.org/librairie";

    /** The sponsor's package: its description and the video shown at start. */
    private static byte[] campaignPackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("campaign.json"));
            zip.write(("{ \"name\": \"Printemps\", \"start_date\": \"2026-01-01\", \"end_date\": \"2099-12-31\", \"version\": 1, "
                    + "\"advertizer\": { \"name\": \"Librairie du Parc\" }, \"banner_ads\": [ { \"image_small\": { \"url\": \"banniere.png\" }, "
                    + "\"url\": \"" + SPONSOR + "\", \"capping\": 2 } ], \"interstitial_image_ads\": [], "
                    + "\"interstitial_video_ads\": [ { \"video\": { \"url\": \"printemps.mp4\" }, \"minimum_playback\": 5, \"presentation\": 1 } ] }")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("printemps.mp4"));
            zip.write(new byte[64]);
            zip.putNextEntry(new ZipEntry("banniere.png"));
            zip.write(Files.readAllBytes(Paths.get("src/main/res/drawable/good1.png")));
        }
        return bytes.toByteArray();
    }

    @Test
    public void aSponsorsCampaignListedInTheCatalogueShowsItsVideoAtStartAndItsBannerUntilThePurchasesAreRestored() throws Exception {
        Launcher.prepareDevice();
        String catalogue;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.json)) {
            catalogue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The campaign array is spliced in by replacing every occurrence of the
        // "interstitial_occurrence" key with the array followed by that same key, so the json
        // stays valid.
        Launcher.server.publishCatalogue("francais4e", catalogue.replace("\"interstitial_occurrence\"",
                "\"ad_campaigns\": [ { \"name\": \"Printemps\", \"start\": \"2026-01-01\", \"end\": \"2099-12-31\", \"version\": 1, "
                        + "\"data\": \"" + PACKAGE + "\", \"quiz\": \"\" } ],\n    \"interstitial_occurrence\""));
        InAppBillingStandIn playStore = Launcher.installPlayStore("1,99 €");
        // the system's download ids start above 0, which stands for "no download" in the app
        DownloadManager system = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        system.enqueue(new DownloadManager.Request(Uri.parse("https://www.example.org/autre")));
        ShadowDownloadManager downloads = shadowOf(system);
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Steps at most 50 times until a second request appears; the first is the one queued just
        // above.
        for (int i = 0; i < 50 && downloads.getRequestCount() == 1; i++)
            Launcher.step(home);
        // Because the earlier request took the first id, the app's own request has id 1.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
        assertEquals(PACKAGE, request.getUri().toString());
        // Reuses ResetContentsTest's helper to complete the download with the archive built above.
        ResetContentsTest.systemDownloads(request, new ByteArrayInputStream(campaignPackage()));

        Intent ad = null;
        // Steps at most 50 times until the app has started InterstitialAdActivity.
        for (int i = 0; i < 50 && ad == null; i++) {
            Launcher.step(home);
            ad = Launcher.started(InterstitialAdActivity.class);
        }
        assertNotNull(ad);
        // The interstitial is built from the captured intent, because Robolectric records started
        // activities without creating them.
        InterstitialAdActivity video = Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoView).getVisibility());
        assertTrue(shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView)).getVideoPath().endsWith("printemps.mp4"));

        video.finish();
        // Finishing the video and reporting a cancelled result to home lets the app go on to the
        // theme list.
        shadowOf(home).receiveResult(ad, Activity.RESULT_CANCELED, null);
        ThemeListExitFragment themes = Launcher.until(home, ThemeListExitFragment.class);
        // the sponsor's banner shows on the chapter list, as often as its capping allows
        ((ViewGroup) themes.getView().findViewById(R.id.ListTheme)).getChildAt(0).performClick();
        ChapterListFragment chapters = Launcher.until(home, ChapterListFragment.class);
        AdBannerView banner = Launcher.views(chapters.getView().findViewById(R.id.adsLayout), AdBannerView.class).get(0);
        // The capping of 2 drops to 1 left once the banner has been shown on the chapter list.
        assertEquals(1, new AdCampaignItemDao(home).listAll().get(0).getCappingLeft());
        banner.getChildAt(0).performClick();
        // Clicking the banner's first child opens the sponsor's link.
        assertEquals(SPONSOR, shadowOf(home).getNextStartedActivity().getDataString());
        home.onBackPressed();
        Launcher.until(home, ThemeListExitFragment.class);

        playStore.own("francais4e.cours");
        home.toggleRightMenu();
        Launcher.step(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.restorePurchases).performClick();
        // Steps at most 20 times until findNextBanner returns null, which the owned and restored
        // course purchase is expected to bring about.
        for (int i = 0; i < 20 && new BannerAdDao(home).findNextBanner() != null; i++)
            Launcher.step(home);
        assertNull(new BannerAdDao(home).findNextBanner());
    }

    @Test
    public void everyThirdPageOfAnExerciseShowsTheSponsorsPicturesInTurn() throws Exception {
        Launcher.prepareDevice();
        Context context = RuntimeEnvironment.getApplication();
        // Imports the bundled config directly instead of letting the app download it.
        JsonConfigImporter.importFromStream(context.getResources().openRawResource(R.raw.json), context);
        // the sponsor's package as CachedDownloadTask stores it
        assertTrue(new CampaignManager(context).persistCampaign("{ \"name\": \"Printemps\", \"start_date\": \"2026-01-01\", "
                + "\"end_date\": \"2099-12-31\", \"version\": 1, \"advertizer\": {}, \"banner_ads\": [], \"interstitial_video_ads\": [], "
                + "\"interstitial_image_ads\": [ { \"image_medium\": { \"url\": \"a.png\" }, \"url\": \"" + SPONSOR + "/a\" }, "
                + "{ \"image_medium\": { \"url\": \"b.png\" }, \"url\": \"" + SPONSOR + "/b\" } ] }"));
        // The two pictures go into the content directory of the session named "Printemps", the
        // folder from which the controller reads the campaign's files.
        File folder = new File(FileUtils.getContentDirectory(context, new SessionDao(context).findByName("Printemps")));
        folder.mkdirs();
        for (String picture : new String[]{"a.png", "b.png"})
            Files.copy(Paths.get("src/main/res/drawable/good1.png"), new File(folder, picture).toPath());

        Activity exercise = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdController ads = new BannerAdController(exercise, new FrameLayout(exercise));
        List<String> shown = new ArrayList<>();
        // Six navigations are expected to start a picture only on pages 3 and 6, first a and then
        // b. Clicking each picture opens its link, which is recorded with the page number.
        for (int page = 1; page <= 6; page++) {
            ads.onNavigated();
            Intent started = shadowOf(exercise).getNextStartedActivity();
            if (started != null) {
                InterstitialAdActivity picture = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
                picture.findViewById(R.id.imageView).performClick();
                shown.add(page + " " + shadowOf(picture).getNextStartedActivity().getDataString());
            }
        }
        assertEquals(Arrays.asList("3 " + SPONSOR + "/a", "6 " + SPONSOR + "/b"), shown);
    }
}


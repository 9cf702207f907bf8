/*
 * Checks the share entries of the right-hand menu and the score popup's share button. When a
 * social app is missing, tapping its entry shows a dialog whose positive button opens that app's
 * store page. Once an activity that accepts plain-text sends is registered for the Twitter
 * package, the same entry starts that activity with the feed message and the app link. The second
 * test installs the Facebook package and checks the extras the popup builds from the stored level
 * and attempts.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;

import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.ScorePopupActivity;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BeltUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingTest {

    private NavigationActivity home;

    /**
     * Works like MenuTest's helper but returns the last started intent itself, or null, after
     * draining the queue.
     */
    private Intent tap(int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent last = null;
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; )
            last = intent;
        return last;
    }

    /** Accepts the "app required" dialog and returns the page it opened. */
    private String download() {
        // Reads the latest dialog, so it must be called right after the tap that raised it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The data string of the next started intent is the store uri that the dialog's button
        // opened.
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    @Test
    public void eachShareWithoutItsAppOffersItInTheStoreAndTwitterSharesThroughItsApp() throws Exception {
        home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        home.toggleRightMenu();
        Launcher.step(home);
        tap(R.id.share);

        tap(R.id.shareTwitter);
        assertEquals("market://details?id=com.twitter.android", download());
        tap(R.id.shareFacebook);
        assertEquals("market://details?id=com.facebook.katana", download());
        tap(R.id.shareGoogle);
        assertEquals("market://details?id=com.google.android.apps.plus", download());

        // Registering both the activity and an ACTION_SEND filter for "text/plain" makes the
        // package resolvable, so the share goes to the app instead of the store.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Intent shared = tap(R.id.shareTwitter);
        assertEquals(twitter, shared.getComponent());
        // The text extra is the feed message and the app link joined by one newline.
        assertEquals(home.getString(R.string.twitter_feed_message) + "\n" + home.getString(R.string.otherapps_url),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theScoreIsSharedOnFacebookAsTheCaptionOfTheAppsLink() throws Exception {
        home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        AppPreferences prefs = AppPreferences.getInstance(home);
        prefs.setShareEnabled(true);
        UserProgressDao scores = new UserProgressDao(home);
        // The score is stored for the current player and content uid. Level 2 and 1250 attempts
        // then appear in the caption checked below.
        Session2 score = scores.findOrCreateProgress(prefs.getLongValue("player_id"), prefs.getContentUid());
        score.setLevel(2);
        score.setAttempts(1250);
        scores.update(score);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // The package info carries the same name on the package and its application info, so the
        // package manager lists Facebook as installed.
        shadowOf(home.getPackageManager()).installPackage(facebook);

        Activity popup = Robolectric.buildActivity(ScorePopupActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.findViewById(R.id.imageButtonShareFacebook).performClick();
        Intent shared = shadowOf(popup).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        // The caption is the share_score string filled with the belt name for level 2, the 1250
        // attempts and the app's name.
        assertEquals(home.getString(R.string.share_score, BeltUtils.getBeltName(2, home), 1250, home.getString(R.string.application_name)),
                shared.getStringExtra("caption"));
        assertEquals(home.getString(R.string.otherapps_url), shared.getStringExtra("link"));
        // The picture extra is expected to be an empty string rather than absent.
        assertEquals("", shared.getStringExtra("picture"));
    }
}

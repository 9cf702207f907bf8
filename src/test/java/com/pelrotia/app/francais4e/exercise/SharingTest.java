package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;

import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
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

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Intent shared = tap(R.id.shareTwitter);
        assertEquals(twitter, shared.getComponent());
        assertEquals(home.getString(R.string.twitter_feed_message) + "\n" + home.getString(R.string.otherapps_url),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}

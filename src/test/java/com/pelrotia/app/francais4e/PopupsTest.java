package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.pelrotia.app.francais4e.exercise.BaseSplashFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class PopupsTest {

    /** The last window of the given kind started since the last call, from the app or the screen. */
    private static Intent started(Class<?> window) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (intent = shadowOf(Launcher.app.get()).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(window.getName()))
                found = intent;
        return found;
    }

    @Test
    public void theNoticeShowsOnTheFirstVisitUntilItIsAccepted() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        for (int i = 0; i < 3; i++)
            Launcher.step(home);
        Intent notice = started(NoticePopupActivity.class);
        assertNotNull(notice);

        ActivityController<NoticePopupActivity> popup = Robolectric.buildActivity(NoticePopupActivity.class, notice).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.get().findViewById(R.id.agree).performClick();
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();

        Launcher.app.pause().stop().restart().start().resume();
        assertEquals(null, started(NoticePopupActivity.class));
    }

    @Test
    public void thePrivacyPolicyOpensFromTheMenuInTheAppsWebWindow() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.privacy).performClick();
        Intent page = started(WebViewActvity.class);
        Activity window = Robolectric.buildActivity(WebViewActvity.class, page).setup().get();
        WebView web = window.findViewById(R.id.webView);
        assertEquals(home.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void askingFriendsOffersToInstallTheMessengerFromTheStore() throws Exception {
        Launcher.startApp();
        Activity ask = Robolectric.buildActivity(AskFriendsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ask.findViewById(R.id.button_install_app).performClick();
        Intent store = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("com.pelrotia.messenger"));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aScreenNarrowerThan480PixelsIsWarnedBeforeTheStartGoesOn() throws Exception {
        NavigationActivity activity = Launcher.startApp();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        for (int i = 0; i < 6; i++)
            Launcher.step(activity);
        assertTrue(activity.getCurrentFragment() instanceof BaseSplashFragment);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.until(activity, ThemeListExitFragment.class);
        assertFalse(warning.isShowing());
    }
}

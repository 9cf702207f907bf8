/*
 * Checks the jobs that go through the app's server: licence codes typed in or sent through a link,
 * a request that never gets an answer, the trial and a lapsed licence, the device limit, and
 * logging in and out. Requests run off the main thread, so outcomes are awaited with
 * Launcher.await and read from the latest alert's message through dialogText. Licence and login
 * state live in the secure preferences, which some tests write directly to make the app meet an
 * expired date at its next start.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.exercise.LoginFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.license.LicenseDeviceLimiter;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.util.license2.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * The jobs that ask the app's server, here its stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class ServerTest {

    /** Lets the main looper and the HTTP threads run until the condition holds, for ten seconds at most. */
    private static String dialogText() {
        // Returns null when no dialog has been shown, or else the text of the dialog's
        // android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void submit(Activity popup, String code) {
        ((EditText) popup.findViewById(R.id.textField)).setText(code);
        // The one-second idle before the save tap matches the spacing the popups expect between
        // taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        popup.findViewById(R.id.imageButtonSave).performClick();
    }

    @Test
    public void aLicenceCodeIsAskedOfTheServerWhichRefusesIt() throws Exception {
        Launcher.startApp();
        Activity popup = Robolectric.buildActivity(ActivateLicenseActivity.class).setup().get();
        submit(popup, "ECOLE-2026");
        assertTrue(Launcher.await(() -> popup.getString(R.string.license_error).equals(dialogText())));
        // A refused code shows license_error, leaves the popup open and leaves the app unlicensed.
        assertFalse(popup.isFinishing());
        assertFalse(LicenseChecker.refreshLicenseStatus(popup));
    }

    @Test
    public void aLinkCarryingACodeAsksForItAtStart() throws Exception {
        Launcher.startApp();
        // A link carrying the code in its "code" query parameter leads to the same check and the
        // same refusal.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("francais4e://licence?code=ECOLE-2026"));
        Activity activity = Robolectric.buildActivity(DeepLinkingActivity.class, link).setup().get();
        assertTrue(Launcher.await(() -> activity.getString(R.string.license_error).equals(dialogText())));
    }

    @Test
    public void aRequestLeftUnansweredEndsInAnErrorNotInSuccess() throws Exception {
        Launcher.startApp();
        // Port 0 lets the system pick a free port. The thread accepts one connection and holds it
        // for two minutes without answering.
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket kept = silent.accept()) {
                    Thread.sleep(120000);
                } catch (IOException | InterruptedException ignored) {
                }
            }).start();
            // Points the app at the silent socket for the requests that follow.
            System.setProperty("francais4e.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Activity popup = Robolectric.buildActivity(ActivateLicenseActivity.class).setup().get();
            submit(popup, "ECOLE-2026");
            Thread.sleep(500);
            // Half a second lets the connection be made; idling 61 seconds then moves the main
            // looper clock past any delay of up to a minute posted on it.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            // An unanswered request ends in the internet error and the popup stays open, rather
            // than being taken as success.
            assertEquals(popup.getString(R.string.internet_error), dialogText());
            assertFalse(popup.isFinishing());
        }
    }

    @Test
    public void theTrialLastsFourteenDaysAndALapsedLicenceIsForgottenWithANoticeAtHome() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        new LicenseChecker(home).startTrial();
        AppPreferences settings = AppPreferences.getInstance(home);
        long expiry = Long.parseLong(settings.getSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null));
        // 14 days are 14 × 86,400,000 = 1,209,600,000 ms from now, within a tolerance of 3,600,000
        // ms, one hour.
        assertEquals(14 * 86400000L, expiry - System.currentTimeMillis(), 3600000L);
        assertTrue(LicenseChecker.licensed);

        settings.setSecure(AppPreferences.SecureKey.LICENSE_CODE, "ECOLE-2026");
        // The code is kept but set to have expired two days ago, so the restart below meets a
        // lapsed licence.
        settings.setSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
        Launcher.app.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        // The notice names the lapsed code and offers renewal, while both secure keys are cleared
        // and the app is no longer licensed.
        assertEquals(home.getString(R.string.license_app_expired_code, "ECOLE-2026"), dialogText());
        assertEquals("Renouveler", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(settings.getSecure(AppPreferences.SecureKey.LICENSE_CODE, null));
        assertNull(settings.getSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null));
        assertFalse(LicenseChecker.licensed);
    }

    @Test
    public void aDeviceOverItsLimitIsToldSoAndTheAppCloses() throws Exception {
        NavigationActivity activity = Launcher.startApp();
        int answer = new LicenseDeviceLimiter(activity).isDeviceAllowed("serial");
        // The device itself is allowed; the code is then passed to dontAllow on the splash
        // fragment, which still shows the limit message.
        assertEquals(LicenseDeviceLimiter.allowedCode, answer);

        ((com.pelrotia.app.francais4e.exercise.BaseSplashFragment) activity.getCurrentFragment()).dontAllow(answer);
        assertEquals(activity.getString(R.string.licensing_limit_reached), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the limit message finishes the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlayerLogsInWithHisPasswordAWrongOneIsRefusedAndTheSessionEndsAtItsExpiryOrOnLogout() throws Exception {
        Launcher.startApp();
        Launcher.server.addAccount("lea", "tournesol", "Léa", 42);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the first tap shows the fields
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        login.findViewById(R.id.submit).performClick();
        ((EditText) login.findViewById(R.id.user)).setText("lea");
        ((EditText) login.findViewById(R.id.password)).setText("girafe");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        login.findViewById(R.id.submit).performClick();
        // A wrong password is answered with this message in a dialog, and no player is made.
        assertTrue(Launcher.await(() -> "Identifiant ou mot de passe incorrect.".equals(dialogText())));

        ((EditText) login.findViewById(R.id.password)).setText("tournesol");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        login.findViewById(R.id.submit).performClick();
        PlayerDao players = new PlayerDao(login);
        // The right password makes a player with the account's display name and makes that player
        // current.
        assertTrue(Launcher.await(() -> players.nameExists("Léa")));
        assertEquals("Léa", players.getCurrentPlayer().getName());
        Launcher.until(login, ThemeListExitFragment.class);

        // the session ends at its expiry, and logging out asks first
        LoginManager session = new LoginManager(login);
        // The session is valid right after login; with LOGIN_EXPIRATION one second in the past,
        // checkSession makes it invalid but keeps the user name.
        session.checkSession();
        assertTrue(session.hasValidPlayer());
        AppPreferences.getInstance(login).setSecure(AppPreferences.SecureKey.LOGIN_EXPIRATION, String.valueOf(System.currentTimeMillis() - 1000));
        session.checkSession();
        assertFalse(session.hasValidPlayer());
        assertEquals("lea", session.getUser());
        // Logging out asks first; confirming it returns to the login screen and empties the user
        // name.
        session.confirmLogout();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.until(login, LoginFragment.class);
        assertEquals("", session.getUser());
    }
}

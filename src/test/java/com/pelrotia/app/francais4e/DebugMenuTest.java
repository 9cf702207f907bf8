/*
 * Checks the hidden debug menu: it shows on the home screen only when the application is flagged
 * debuggable, and one press of each of its buttons rewrites coins, power-ups, level, chapters,
 * content version, jackpot, notes, licence, rating and locks. The state is captured through the
 * DAOs and AppPreferences before the buttons are pressed and compared after all of them. Every
 * change is therefore checked against the combined effect of the whole sequence.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.LessonDao;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class DebugMenuTest {

    @Test
    public void aDebugBuildsMenuRewritesTheGameData() throws Exception {
        // The flag is set on the application before the activity starts, so the home screen
        // decides to show the debug button.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        View debug = home.findViewById(R.id.debugButton);
        assertEquals(View.VISIBLE, debug.getVisibility());
        // A second of looper time passes before the button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        debug.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        PlayerDao players = new PlayerDao(home);
        GameProgress before = players.getCurrentPlayer();
        float version = new DownloadDao(home).findCurrent().getVersion();
        int locked = 0;
        for (com.pelrotia.app.francais4e.model.Category chapter : new LessonDao(home).listAll())
            locked += chapter.isLocked() ? 1 : 0;
        // A rating value is stored first so that the rating button's change to it can be seen
        // afterwards.
        AppPreferences.getInstance(home).setRatingConsumed("consumed");

        // Each button is pressed once, in this order, on the same dialog.
        for (int button : new int[]{R.id.button_debug_add_coins, R.id.button_add_powerup_joker, R.id.button_add_powerup_switch,
                R.id.button_add_powerup_time, R.id.button_debug_add_level, R.id.button_debug_reset_used_coins,
                R.id.button_debug_edit_chapter, R.id.button_debug_force_content_update, R.id.button_force_jackpot,
                R.id.button_debug_scores, R.id.button_debug_outdate_license, R.id.button_debug_rating, R.id.button_debug_lock_content})
            menu.findViewById(button).performClick();

        GameProgress after = players.getCurrentPlayer();
        assertTrue(after.getAttempts() > before.getAttempts());
        assertEquals(before.getJokerPowerUps() + 1, after.getJokerPowerUps());
        assertEquals(before.getSwitchPowerUps() + 1, after.getSwitchPowerUps());
        // The time power-up rises by one but never above PowerUpManager.maxPowerUps.
        assertEquals(Math.min(before.getTimePowerUps() + 1, PowerUpManager.maxPowerUps), after.getTimePowerUps());
        assertEquals(0, after.getMistakes());
        assertTrue(new UserProgressDao(home).findOrCreateProgress(after.getPlayerId(), "F4E").getLevel() >= 1);
        assertTrue(new LessonDao(home).listAll().get(0).getName().startsWith("42"));
        // The content version must drop by exactly 1.
        assertEquals(version - 1, new DownloadDao(home).findCurrent().getVersion(), 0f);
        assertTrue(PowerUpManager.jackpotPending);
        // The static flag is cleared so it does not leak into later tests.
        PowerUpManager.jackpotPending = false;
        assertEquals(4, new NoteDao(home).listAll().size());
        assertNull(AppPreferences.getInstance(home).getSecure(AppPreferences.SecureKey.LICENSE_EXPIRATION, null));
        // "undefined" comes back instead of the default "x", so the rating button stored that
        // value rather than removing it.
        assertEquals("undefined", AppPreferences.getInstance(home).getRatingConsumed("x"));
        int lockedAfter = 0;
        for (com.pelrotia.app.francais4e.model.Category chapter : new LessonDao(home).listAll())
            lockedAfter += chapter.isLocked() ? 1 : 0;
        // The lock button flips each chapter; with four chapters, one locked before gives three
        // locked after.
        assertEquals(4 - locked, lockedAfter);
    }

    @Test
    public void aReleaseBuildHasNoDebugMenu() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        assertFalse(home.findViewById(R.id.debugButton).getVisibility() == View.VISIBLE);
    }
}

/*
 * Exercises the settings panel of a started app. Each control must write its value to
 * AppPreferences as soon as it changes, and resetting data must ask first, then clear the player's
 * notes and points. The @Before method starts the app, waits for the theme list and keeps the
 * settings fragment and the preferences that both tests share. Helpers drive the two-way switches
 * by child index and the seek bars by calling the fragment's listener directly.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class SettingsTest {
    private NavigationActivity activity;
    private SettingsFragment settings;
    private AppPreferences preferences;

    @Before
    public void openTheSettings() throws Exception {
        activity = Launcher.startApp();
        Launcher.until(activity, ThemeListExitFragment.class);
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settingsLayout);
        preferences = AppPreferences.getInstance(activity);
    }

    /** Taps the given choice of a two-way switch, a second after the tap before. */
    private void choose(int switchId, int choice) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) settings.getView().findViewById(switchId)).getChildAt(choice).performClick();
    }

    /**
     * The fragment's onProgressChanged is called with fromUser set to true, as a real drag would
     * report it; setting the progress alone does not call it here.
     */
    private void drag(int seekBarId, int progress) {
        SeekBar bar = settings.getView().findViewById(seekBarId);
        bar.setProgress(progress);
        settings.onProgressChanged(bar, progress, true);
    }

    @Test
    public void eachSettingIsStoredAsItIsChosen() {
        drag(R.id.textSize, 2);
        // A progress of 2 on the text size bar is stored as a text size of 20.
        assertEquals(20, preferences.getTextSize());
        drag(R.id.seekbarEffects, 4);
        // 10 is only the default for a missing key, so reading 4 proves the value was written.
        assertEquals(4, preferences.getInt("level_volume_effects", 10));

        choose(R.id.calculatorType, 1);
        assertTrue(preferences.isScientificCalculator());
        choose(R.id.notationSystem, 1);
        assertEquals("letter", preferences.getNotationType());
        choose(R.id.speechSynthesis, 1);
        assertTrue(preferences.isSpeechSynthesis());

        // Turning sharing on opens a dialog. Its negative button is tapped, and sharing is still
        // expected to be enabled afterwards.
        choose(R.id.socialNetwork, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.isShareEnabled());
        // Choice 0 turns sharing off with no dialog to answer.
        choose(R.id.socialNetwork, 0);
        assertFalse(preferences.isShareEnabled());
    }

    @Test
    public void resetDataAsksFirstThenForgetsTheNotesAndPointsOfThePlayer() {
        long player = preferences.getLongValue("player_id");
        UserResult note = new UserResult();
        note.setName("F4E.T1.C1");
        note.setTime(player);
        note.setScore(16);
        new NoteDao(activity).insert(note);
        Session2 points = new UserProgressDao(activity).findOrCreateProgress(player, "F4E");
        points.setAttempts(120);
        new UserProgressDao(activity).update(points);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings.getView().findViewById(R.id.resetData).performClick();
        // The note is still stored after the tap because the confirmation has not been answered
        // yet.
        assertEquals(1, new NoteDao(activity).listAll().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, new NoteDao(activity).listAll().size());
        // Reading the progress again gives 0 attempts instead of the 120 stored above.
        assertEquals(0, new UserProgressDao(activity).findOrCreateProgress(player, "F4E").getAttempts());
    }
}

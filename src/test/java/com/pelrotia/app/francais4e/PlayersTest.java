/*
 * Checks how players are added, renamed, deleted and picked, by driving the player popups and the
 * player list in Robolectric and reading the outcome back from PlayerDao and the stored
 * "player_id" preference. Every test starts from FreshApp.install(), so no players made by an
 * earlier test remain. The save helper types a name and taps save. Its result is whether the popup
 * finished, which is how a refused name is told apart from an accepted one. Every tap first moves
 * the main looper clock on by one second.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.model.UserResult;
import com.pelrotia.app.francais4e.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class PlayersTest {
    /**
     * Built anew in freshInstall after the install, so each test reads and writes the database of
     * its own fresh install.
     */
    private PlayerDao players;

    @Before
    public void freshInstall() throws Exception {
        // The install has to come before the DAO is built, so the DAO works on the state the
        // install leaves.
        FreshApp.install();
        players = new PlayerDao(RuntimeEnvironment.getApplication());
    }

    private static long currentPlayer() {
        // The current player is the id stored under "player_id"; the tests compare it with the id
        // PlayerDao gives for a name.
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getLongValue("player_id");
    }

    /** Types a name in a player popup and saves it; true when the popup closed. */
    private static boolean save(Activity popup, String name) {
        ((EditText) popup.findViewById(popup instanceof EditPlayerActivity ? R.id.editTextPlayerName : R.id.textField)).setText(name);
        // The result is isFinishing read straight after the tap. A refused name leaves the popup
        // open, so save returns false and the same popup can be reused for the next try.
        tap(popup.findViewById(R.id.imageButtonSave));
        return popup.isFinishing();
    }

    /** A tap, a second after the one before, as the popups let through. */
    private static void tap(android.view.View view) {
        // Idling the paused main looper for one second moves its clock on and runs whatever falls
        // due in that second, before the click is sent.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        view.performClick();
    }

    @Test
    public void aNewPlayerNeedsANameNoOtherPlayerHasAndBecomesTheCurrentOne() {
        // Léa exists before the popup opens, so the third try below has a name to clash with.
        players.getOrCreateIdByName("Léa");
        Activity add = Robolectric.buildActivity(AddPlayerActivity.class).setup().get();

        // A name of blanks is refused with a dialog. Together with " Hugo " being stored and found
        // as "Hugo" below, this shows names are compared after their outer spaces are dropped.
        assertFalse(save(add, "   "));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(save(add, "Léa"));
        // A duplicate is reported in the popup's own extraText field rather than in a dialog.
        assertEquals(add.getString(R.string.player_already_exist), ((TextView) add.findViewById(R.id.extraText)).getText().toString());
        assertTrue(save(add, " Hugo "));
        assertTrue(players.nameExists("Hugo"));
        // The test relies on getOrCreateIdByName returning the existing id for a known name, so
        // this compares the saved player's id with the current one.
        assertEquals(players.getOrCreateIdByName("Hugo"), currentPlayer());
    }

    @Test
    public void aPlayerIsRenamedOrDeletedWithHisNotes() {
        long lea = players.getOrCreateIdByName("Léa");
        players.getOrCreateIdByName("Hugo");
        UserResult note = new UserResult();
        note.setName("F4E.T1.C1");
        note.setScore(15);
        // The note is linked to Léa only through the value passed to setTime. The final check that
        // the note table is empty is what shows the note went with her.
        note.setTime(lea);
        new NoteDao(RuntimeEnvironment.getApplication()).insert(note);
        // One intent serves all three edit popups; its "player_id" extra picks Léa.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlayerActivity.class).putExtra("player_id", lea);

        Activity edit = Robolectric.buildActivity(EditPlayerActivity.class, intent).setup().get();
        // Taking another player's name is refused, but saving Léa under her own name is accepted,
        // so a player's own name does not count as a clash.
        assertFalse(save(edit, "Hugo"));
        assertTrue(save(edit, "Léa"));
        // A finished activity cannot take another save, so a fresh popup is built from the same
        // intent.
        edit = Robolectric.buildActivity(EditPlayerActivity.class, intent).setup().get();
        assertTrue(save(edit, "Léonie"));
        assertEquals("Léonie", players.get(lea).getName());

        edit = Robolectric.buildActivity(EditPlayerActivity.class, intent).setup().get();
        // Delete only asks first. The positive button confirms, and idling the looper runs what
        // the confirmation posted before the checks.
        tap(edit.findViewById(R.id.imageButtonDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(players.nameExists("Léonie"));
        // An empty note list shows the player's notes were removed along with the player.
        assertEquals(0, new NoteDao(RuntimeEnvironment.getApplication()).listAll().size());
    }

    @Test
    public void thePlayerPickedInTheListIsGreetedOnTheHomeScreen() throws Exception {
        NavigationActivity home = Launcher.startApp();
        ThemeListExitFragment themes = Launcher.until(home, ThemeListExitFragment.class);
        long hugo = players.getOrCreateIdByName("Hugo");
        themes.getView().findViewById(R.id.playerName).performClick();
        // Tapping the name may start other activities first, so the queue is drained until the
        // PlayerListActivity intent comes up.
        Intent list = shadowOf(home).getNextStartedActivity();
        while (!list.getComponent().getClassName().equals(PlayerListActivity.class.getName()))
            list = shadowOf(home).getNextStartedActivity();

        Activity picker = Robolectric.buildActivity(PlayerListActivity.class, list).setup().get();
        ListView names = picker.findViewById(R.id.listViewPlayers);
        // The list is measured and laid out by hand at 800 by 2000 pixels, because getChildAt
        // returns only rows that have been laid out.
        names.measure(0, 0);
        names.layout(0, 0, 800, 2000);
        // Three rows are listed. The check that the current player becomes Hugo shows the second
        // row is his.
        assertEquals(3, names.getAdapter().getCount());
        names.getChildAt(1).findViewById(R.id.playerName).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertEquals(hugo, currentPlayer());

        // Pausing and resuming the home screen lets the theme list show the new player. The
        // greeting only has to end with the name, since the text can carry words before it.
        Launcher.app.pause().resume();
        assertTrue(((TextView) themes.getView().findViewById(R.id.playerName)).getText().toString().endsWith("Hugo"));
    }
}

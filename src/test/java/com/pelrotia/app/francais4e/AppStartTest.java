/*
 * Walks through the app's first screens on a phone configuration: the splash, the theme list
 * reached after the bundled course is installed, and the chapter list of one theme. Launcher
 * starts the activity and advances the main looper and real time until a given fragment shows.
 * Views are checked by their ids and text, and locked chapters are recognised by the resource id
 * that their play icon was created from. The second test checks that each other launcher activity
 * opens its own first fragment.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.exercise.BaseSplashFragment;
import com.pelrotia.app.francais4e.exercise.ChapterListFragment;
import com.pelrotia.app.francais4e.exercise.ContentListFragment;
import com.pelrotia.app.francais4e.exercise.LoginFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.widget.ChapterRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class AppStartTest {

    @Test
    public void theSplashInstallsTheCourseAndLeadsToItsThemesThenToAChapterList() throws Exception {
        // The first fragment shown straight after setup is the splash.
        NavigationActivity activity = Launcher.startApp();
        assertTrue(activity.getCurrentFragment() instanceof BaseSplashFragment);
        // until() steps the looper for up to fifteen seconds of real time, so the course
        // installation has time to finish before the theme list is reached.
        Fragment screen = Launcher.until(activity, ThemeListExitFragment.class);
        // No dialog may have been raised on the way to the theme list.
        assertNull(ShadowDialog.getLatestDialog());

        ViewGroup themes = screen.getView().findViewById(R.id.ListTheme);
        assertEquals(2, themes.getChildCount());
        assertEquals("Grammaire", ((TextView) themes.getChildAt(0).findViewById(R.id.themeTitle)).getText().toString());
        assertEquals("Conjugaison", ((TextView) themes.getChildAt(1).findViewById(R.id.themeTitle)).getText().toString());

        // Opening the second theme, "Conjugaison", leads to its chapter list after a single step.
        themes.getChildAt(1).performClick();
        screen = Launcher.step(activity);
        assertTrue(screen instanceof ChapterListFragment);
        List<ChapterRow> rows = new ArrayList<>();
        // Chapter rows can sit at any depth under the list's containers, so they are gathered
        // recursively.
        collectRows(screen.getView(), rows);
        assertEquals(2, rows.size());
        assertEquals("1 - Le présent de l'indicatif", ((TextView) rows.get(0).findViewById(R.id.chapterTitle)).getText().toString());
        // one chapter a theme is free; the second is sold
        assertTrue(R.drawable.button_lock_locked != playIcon(rows.get(0)));
        // The second chapter's play icon must come from the button_lock_locked drawable.
        assertEquals(R.drawable.button_lock_locked, playIcon(rows.get(1)));
    }

    @Test
    public void theOtherLaunchersStartTheSameNavigationOnTheirOwnScreen() throws Exception {
        assertTrue(start(ContentListActivity.class) instanceof ContentListFragment);
        assertTrue(start(ThemeListActivity.class) instanceof ThemeListFragment);
        assertTrue(start(LoginActivity.class) instanceof LoginFragment);
    }

    /**
     * Prepares a fresh device first, then builds the given launcher and returns whatever fragment
     * shows after one step.
     */
    private static Fragment start(Class<? extends NavigationActivity> launcher) throws Exception {
        Launcher.prepareDevice();
        return Launcher.step(Robolectric.buildActivity(launcher).setup().get());
    }

    /**
     * Returns the resource id the play icon's drawable was inflated from, or 0 when the icon has
     * no drawable, so a missing icon never equals the locked one.
     */
    private static int playIcon(ChapterRow row) {
        ImageView play = row.findViewById(R.id.imageViewPlayChapter);
        return play.getDrawable() == null ? 0 : shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private static void collectRows(View view, List<ChapterRow> rows) {
        // Recursion stops at a ChapterRow, so rows nested inside a row are not collected.
        if (view instanceof ChapterRow)
            rows.add((ChapterRow) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectRows(((ViewGroup) view).getChildAt(i), rows);
    }
}

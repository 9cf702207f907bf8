/*
 * Drives the phone layout's right-hand menu in a started app and checks which screen each entry
 * opens. A private helper taps a view and reports the last activity that started. The test walks
 * the menu in order, opening the share and follow sub-menus before their entries, so each
 * assertion relies on the previous tap having left the menu in the expected state.
 */
package com.pelrotia.app.francais4e.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;
import com.pelrotia.app.francais4e.Launcher;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.PlayerListActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class MenuTest {
    private NavigationActivity home;

    /**
     * Returns the class name of the last activity the tap started, or the intent's action when it
     * names no component, or null when nothing started. The loop drains the whole queue so starts
     * from one tap never leak into the next call. The one-second idle first lets the previous
     * tap's delayed work finish.
     */
    private String tap(int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        String last = null;
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; )
            last = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
        return last;
    }

    @Test
    public void theRightMenuOpensEachOfItsEntries() throws Exception {
        home = Launcher.startApp();
        // Waits until the theme list is the current fragment, so the menu exists before it is
        // toggled.
        Launcher.until(home, ThemeListExitFragment.class);
        // as on a device: an address that no installed app opens fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.toggleRightMenu();
        Launcher.step(home);
        // Opens the share sub-menu; the result is ignored because the tap starts no activity the
        // test cares about.
        tap(R.id.share);

        assertEquals(PlayerListActivity.class.getName(), tap(R.id.changePlayer));
        assertEquals(ActivateLicenseActivity.class.getName(), tap(R.id.license));
        assertEquals(WebViewActvity.class.getName(), tap(R.id.privacy));

        tap(R.id.settings);
        // Gives the settings panel two seconds to expand before its state is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((SettingsFragment) home.getFragmentManager().findFragmentById(R.id.settingsLayout)).isSettingsMenuExpanded());
        tap(R.id.followUs);
        assertEquals(WebViewActvity.class.getName(), tap(R.id.followFacebook));
    }
}

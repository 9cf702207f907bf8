/*
 * Checks the coin economy: the daily coin granted on return to the home screen, the cap of 99
 * coins, scratching with no coins left, the odds of the power-up draw, the coin refilled for
 * rating the app, and the power-ups window. Each test starts the app through Launcher and waits
 * for the theme list. It then reads and writes the current player through PlayerDao, where coins
 * are held in the attempts field and lost coins in the mistakes field. Resuming the launcher
 * activity through Launcher.app is what runs the daily check.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.powerups.CoinUtils;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.widget.PowerUpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
public class CoinsTest {
    private NavigationActivity home;
    private PlayerDao players;

    /**
     * PlayerDao is created from the started activity, after the fresh install, so it reads that
     * test's database.
     */
    private void startAtHome() throws Exception {
        home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        players = new PlayerDao(home);
    }

    /**
     * Reads the player from the database on each call, so assertions see what the app stored
     * rather than a cached copy.
     */
    private GameProgress player() {
        return players.getCurrentPlayer();
    }

    /**
     * Writes coins into the attempts field and saves through update(), replacing whatever the app
     * had stored.
     */
    private void setCoins(int coins, int mistakes) {
        GameProgress player = player();
        player.setAttempts(coins);
        player.setMistakes(mistakes);
        players.update(player);
    }

    @Test
    public void theHomeScreenGivesOneCoinADayAwayAndForgivesTheMistakes() throws Exception {
        startAtHome();
        setCoins(0, 5);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        AppPreferences preferences = AppPreferences.getInstance(home);
        // The two preference values are set to yesterday's day of year and year, so the next
        // resume sees one calendar day gone by.
        preferences.setIntAsString("lIOP6IkY7YMH9X3m", yesterday.get(Calendar.DAY_OF_YEAR));
        preferences.setIntAsString("B#9jH8q6eaHBsvRe", yesterday.get(Calendar.YEAR));

        // Pausing and resuming the home activity is what triggers the daily check.
        Launcher.app.pause().resume();
        // across the new year the code counts two days
        int coins = yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? 1 : 2;
        assertEquals(coins, player().getAttempts());
        // The daily grant also resets the mistakes, here from 5 to 0.
        assertEquals(0, player().getMistakes());
        setCoins(0, 0);
        // A second resume on the same day grants nothing.
        Launcher.app.pause().resume();
        assertEquals(0, player().getAttempts());
    }

    @Test
    public void coinsStopAtNinetyNineAndAScratchNeverTakesThemBelowZero() throws Exception {
        startAtHome();
        setCoins(98, 0);
        CoinUtils.addCoin(home);
        // The cap toast already shows after the first addition from 98.
        assertEquals(home.getString(R.string.max_coins_reached), ShadowToast.getTextOfLatestToast());
        CoinUtils.addCoin(home);
        // After two additions the count is 99, so at most one of them counted and the total never
        // passed the cap.
        assertEquals(99, player().getAttempts());

        setCoins(0, 9);
        // With 0 coins and 9 mistakes the player cannot continue.
        assertTrue(player().canContinue() == false);
        CoinUtils.scratchCoin(home);
        assertEquals(0, player().getAttempts());
        // Scratching still counts the mistake, from 9 to 10, while the coins stay at 0 rather than
        // going negative.
        assertEquals(10, player().getMistakes());
    }

    @Test
    public void theDrawFollowsTheDeckAndAPendingJackpotWaitsForTheUnlock() throws Exception {
        startAtHome();
        PowerUpManager manager = new PowerUpManager(home);
        Map<PowerUpManager.PowerUp, Integer> drawn = new EnumMap<>(PowerUpManager.PowerUp.class);
        // 20000 draws are counted per card; dividing a count by 200 turns it into a percentage, so
        // 6000 draws of the first card give 30.0.
        for (int i = 0; i < 20000; i++)
            drawn.merge(manager.draw(), 1, Integer::sum);
        // Expected percentages by card ordinal, summing to 100; each measured share may be off by
        // 1.5 points.
        int[] percent = {30, 18, 18, 5, 6, 4, 4, 15};
        for (PowerUpManager.PowerUp card : PowerUpManager.PowerUp.values())
            assertEquals(card.name(), percent[card.ordinal()], drawn.getOrDefault(card, 0) / 200.0, 1.5);

        // the jackpot waits until the course is unlocked
        PowerUpManager.jackpotPending = true;
        // The jackpot flag is static; a draw while it is set leaves it set because the course is
        // still locked.
        manager.draw();
        assertTrue(PowerUpManager.jackpotPending);
        // Cleared here so the flag does not reach later tests; FreshApp.install also resets it.
        PowerUpManager.jackpotPending = false;
    }

    @Test
    public void ratingTheAppInTheStoreRefillsACoin() throws Exception {
        startAtHome();
        setCoins(0, 0);
        // Without a resolvable market activity, the rate button's ACTION_VIEW intent would have
        // nowhere to go.
        Launcher.installStore(home);

        ActivityController<CoinsRefillActivity> refill = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
        // A second of looper time passes before the tap so that work posted during setup has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refill.get().findViewById(R.id.rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(refill.get()).getNextStartedActivity().getAction());
        // The coin is granted when the refill screen resumes after the market page, and the
        // WIN_COINS_RATING flag records it so the reward is tied to that flag.
        refill.pause().resume();
        assertEquals(1, player().getAttempts());
        assertTrue(AppPreferences.getInstance(home).getFlag(AppPreferences.FlagKey.WIN_COINS_RATING, false));
    }

    @Test
    public void thePowerUpsWindowExplainsThemOnceAndShowsWhatThePlayerHas() throws Exception {
        startAtHome();
        Activity window = Robolectric.buildActivity(PowerUpsActivity.class).setup().get();
        // The first opening explains the power-ups in a dialog; the list then shows three entries,
        // the first being a PowerUpView.
        assertNotNull(ShadowDialog.getLatestDialog());
        android.view.ViewGroup list = window.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof PowerUpView);
        // Once the recorded dialog is cleared, a second opening of the window raises none, because
        // the app remembers that the explanation was shown.
        ShadowDialog.reset();
        Robolectric.buildActivity(PowerUpsActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

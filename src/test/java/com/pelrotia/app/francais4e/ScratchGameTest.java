/*
 * Plays the scratch-card game end to end: entering a contest and scratching its winning card,
 * claiming the prize with and without a network, scratching a card paid for with a coin, and the
 * gift button's refill and come-back popups. Native graphics mode is needed because seen and
 * redRuns read real drawn pixels. The scratch helper draws the card after every row of touch
 * moves. winAContestCard leaves the won card on screen, and both contest tests start from it.
 */
package com.pelrotia.app.francais4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.exercise.RewardFragment;
import com.pelrotia.app.francais4e.exercise.ScratchFragment;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.exercise.TermsOfServiceFragment;
import com.pelrotia.app.francais4e.exercise.ThemeListExitFragment;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.widget.ErasableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchGameTest {
    /**
     * Set by the test or by winAContestCard before screen, tap or scratch are used; screen reads
     * the fragment in mainLayout.
     */
    private GameActivity game;

    private Fragment screen() {
        return game.getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        // The idle after the click runs what the click posted, so the next screen is in place when
        // the tap returns.
        ShadowLooper.idleMainLooper();
    }

    /** Scratches the whole card with a finger; the check runs once the first touch is down. */
    private void scratch(Runnable afterFirstTouch) throws InterruptedException {
        ErasableImageView card = screen().getView().findViewById(R.id.cardCover);
        // This bitmap is only drawn into, so the card renders after each row; its pixels are never
        // read.
        Bitmap sheet = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        long now = SystemClock.uptimeMillis();
        // All events share one down and event time. The finger goes down at (5, 5), then
        // afterFirstTouch runs with the first touch already down.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        afterFirstTouch.run();
        // Moves step by 20 pixels both ways. For a 300 by 200 card that is x = 5, 25 … 285 and y =
        // 5, 25 … 185, so 15 points on each of 10 rows.
        for (int y = 5; y < card.getHeight(); y += 20) {
            for (int x = 5; x < card.getWidth(); x += 20)
                card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            card.draw(new Canvas(sheet));
            Thread.sleep(30);
        }
        // A pause after the last row, then one more move and the finger lifts at (10, 10), which
        // ends the scratch.
        Thread.sleep(300);
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Whether the view shows on the game's screen: the screen drawn with it and without it differs. */
    private boolean seen(int id) {
        // After the check the view is set to VISIBLE, whatever its visibility was before.
        View screen = screen().getView();
        View view = screen.findViewById(id);
        Bitmap with = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(with));
        view.setVisibility(View.INVISIBLE);
        Bitmap without = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(without));
        view.setVisibility(View.VISIBLE);
        return !with.sameAs(without);
    }

    /** How many times a line of the card's cover passes from the card's colour into its red frame. */
    private static int redRuns(int[] pixels) {
        // A run starts at a pixel where red beats blue and the pixel before does not, or at the
        // first pixel. For example, blue, red, red, blue, red gives 2 runs.
        int runs = 0;
        for (int i = 0; i < pixels.length; i++)
            if (Color.red(pixels[i]) > Color.blue(pixels[i]) && (i == 0 || Color.red(pixels[i - 1]) <= Color.blue(pixels[i - 1])))
                runs++;
        return runs;
    }

    /** Enters the contest from the home screen and scratches its winning card; returns the home screen. */
    private NavigationActivity winAContestCard() throws Exception {
        NavigationActivity home = Launcher.startApp();
        Launcher.until(home, ThemeListExitFragment.class);
        // The contest is enabled and its dates are set so that today lies inside them.
        Promotion contest = new Promotion();
        contest.setName("Concours de printemps");
        contest.setStartDate("2020-01-01");
        contest.setEndDate("2099-12-31");
        contest.setPriority(7);
        contest.setEnabled(true);
        new SessionDao(home).insert(contest);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        View action = game.findViewById(R.id.action);
        // The first tap leaves the form on screen. The second, with an address and both boxes
        // ticked, moves to the scratch card.
        tap(action);
        ((AutoCompleteTextView) screen().getView().findViewById(R.id.email)).setText("lea@example.org");
        ((CheckBox) screen().getView().findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) screen().getView().findViewById(R.id.checkBoxNewsletter)).setChecked(true);
        tap(action);
        assertTrue(screen() instanceof ScratchFragment);
        // the newsletter box ticked, the address is subscribed
        assertTrue(Launcher.await(() -> !Launcher.server.subscriptions.isEmpty()));
        assertEquals("lea@example.org", Launcher.server.subscriptions.get(0).getString("email"));

        // The reward label is filled in after the card shows, so it is awaited. Before scratching,
        // neither it nor the congratulations can be seen.
        assertTrue(Launcher.await(() -> "Lot du concours 7".equals(((TextView) screen().getView().findViewById(R.id.reward)).getText().toString())));
        assertFalse(seen(R.id.congrats) || seen(R.id.reward));
        // the cover shows whole: its middle row and its middle column each cross the frame twice
        View cover = screen().getView().findViewById(R.id.cardCover);
        int width = cover.getWidth(), height = cover.getHeight();
        Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        int[] row = new int[width], column = new int[height];
        // The row is read at height / 2 across the whole width, and the column one pixel wide at
        // width / 2, with stride 1. So for a 300-pixel-wide cover the row holds 300 pixels.
        drawn.getPixels(row, 0, width, 0, height / 2, width, 1);
        drawn.getPixels(column, 0, 1, width / 2, 0, 1, height);
        assertEquals(2, redRuns(row));
        assertEquals(2, redRuns(column));
        scratch(() -> { });
        assertTrue(seen(R.id.congrats) && seen(R.id.reward));
        // Once scratched, the action button's text turns to the claim-your-prize string.
        assertEquals(game.getString(R.string.get_your_prize), ((TextView) action).getText().toString());
        return home;
    }

    @Test
    public void aContestCardWinsItsPrizeFromTheServerAndThePrizeIsClaimed() throws Exception {
        winAContestCard();
        tap(game.findViewById(R.id.action));
        // The claim screen is awaited because the claim goes through the server first.
        assertTrue(Launcher.await(() -> screen() instanceof RewardFragment));
        assertEquals(game.getString(R.string.contest_confirmation_email, "lea@example.org"),
                ((TextView) screen().getView().findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aPrizeClaimedWithoutANetworkIsClaimedWhenTheNetworkReturns() throws Exception {
        NavigationActivity home = winAContestCard();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, claiming shows the internet-lost dialog. The network info is
        // saved first so it can be put back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(game.findViewById(R.id.action));
        AlertDialog lost = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.contest_internet_lost), shadowOf(lost).getMessage().toString());
        lost.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast is what prompts the claim to be retried once the network is
        // back.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Launcher.await(() -> ShadowDialog.getLatestDialog() != lost && "Lot du concours 7".equals(
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())));
        // After the retried claim, the contest is no longer reported active.
        assertFalse(ContestClient.isContestActive(home));
    }

    private static int powerUps(GameProgress player) {
        // Sum of the three power-up counts, so a prize of any kind raises it.
        return player.getTimePowerUps() + player.getSwitchPowerUps() + player.getJokerPowerUps();
    }

    @Test
    public void aCoinScratchesACardWhosePrizeIsGranted() throws Exception {
        NavigationActivity home = Launcher.startApp();
        ThemeListExitFragment themes = Launcher.until(home, ThemeListExitFragment.class);
        PlayerDao players = new PlayerDao(home);
        GameProgress before = players.getCurrentPlayer();
        themes.getView().findViewById(R.id.giftButton).performClick();
        Intent opened;
        // Activities started earlier may still be queued, so intents are skipped until the
        // GameActivity one comes up.
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(GameActivity.class.getName()));
        game = Robolectric.buildActivity(GameActivity.class, opened).setup().get();

        assertTrue(screen() instanceof TermsOfServiceFragment);
        View action = game.findViewById(R.id.action);
        tap(action);
        // Without an address and the ticked box, the tap leaves the terms screen in place.
        assertTrue(screen() instanceof TermsOfServiceFragment);
        ((AutoCompleteTextView) screen().getView().findViewById(R.id.email)).setText("lea@example.org");
        ((CheckBox) screen().getView().findViewById(R.id.checkBox)).setChecked(true);
        tap(action);
        assertTrue(screen() instanceof ScratchFragment);

        // The coin is taken as soon as the finger first touches: the attempt count, checked right
        // after ACTION_DOWN, is already one less.
        scratch(() -> assertEquals(before.getAttempts() - 1, players.getCurrentPlayer().getAttempts()));

        // The outcome is not fixed, so the visible reward decides which button text and which
        // prize check apply.
        boolean won = screen().getView().findViewById(R.id.reward).getVisibility() == View.VISIBLE;
        String expected = game.getString(won ? R.string.you_win : R.string.try_again);
        assertEquals(expected, ((TextView) action).getText().toString());
        GameProgress after = players.getCurrentPlayer();
        if (won) {
            String prize = ((TextView) screen().getView().findViewById(R.id.reward)).getText().toString();
            // A win either raises the power-ups or gives attempts in the "F4E" progress; the prize
            // text is the failure message.
            assertTrue(prize, powerUps(after) > powerUps(before)
                    || new com.pelrotia.app.francais4e.dao.UserProgressDao(home).findOrCreateProgress(after.getPlayerId(), "F4E").getAttempts() > 0);
        } else {
            assertEquals(powerUps(before), powerUps(after));
        }
        assertNotNull(after);
        // the newsletter box left empty, nothing is subscribed
        assertTrue(Launcher.server.subscriptions.isEmpty());
    }

    @Test
    public void withoutCoinsTheGiftOffersARefillAndAfterTenMistakesItAsksToComeBack() throws Exception {
        NavigationActivity home = Launcher.startApp();
        ThemeListExitFragment themes = Launcher.until(home, ThemeListExitFragment.class);
        PlayerDao players = new PlayerDao(home);
        GameProgress player = players.getCurrentPlayer();
        // With no coins left, the gift button opens the refill popup.
        player.setAttempts(0);
        players.update(player);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        themes.getView().findViewById(R.id.giftButton).performClick();
        assertNotNull(Launcher.started(CoinsRefillActivity.class));

        // The same object still has attempts at 0; with 10 mistakes the gift button asks the
        // player to come back instead.
        player.setMistakes(10);
        players.update(player);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        themes.getView().findViewById(R.id.giftButton).performClick();
        assertNotNull(Launcher.started(GameComeBackActivity.class));
    }
}

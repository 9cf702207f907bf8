/*
 * Draws random power-up cards for the current player and applies or spends them. Each instance
 * fills a 100-card weighted deck, and draw picks one card at random unless a jackpot is pending on
 * an unlocked install. applyPowerUp raises the player's time, switch and joker counters, capped at
 * maxPowerUps, or adds points to the progress for the current content, then saves both records.
 * consumePowerUp lowers a counter again. The static helpers turn a power-up into its name,
 * description, label and icon, and the static fields are shared by every instance.
 */
package com.pelrotia.app.francais4e.util.powerups;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.model.Session2;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.NetworkUtils;

import java.util.Random;

public class PowerUpManager {

	/**
	 * Cap for each of the time, switch and joker counters; it is also shown in the full-counter
	 * message.
	 */
	public static int maxPowerUps = 3;
	public static int maxTimesPerRound = 2;
	/**
	 * Set from outside this class; draw hands out one jackpot and clears the flag, but only when
	 * the install is unlocked.
	 */
	public static boolean jackpotPending = false;

	public enum PowerUp {
		TIME, SWITCH, JOKER, JACKPOT, POINTS_10, POINTS_50, POINTS_100, NONE
	}

	private static PowerUp[] powerUpTypes = new PowerUp[] { PowerUp.TIME, PowerUp.SWITCH, PowerUp.JOKER, PowerUp.JACKPOT,
			PowerUp.POINTS_10, PowerUp.POINTS_50, PowerUp.POINTS_100, PowerUp.NONE };
	/**
	 * Card counts matching powerUpTypes position by position. They add up to exactly 100, the deck
	 * size, so TIME comes up 30 times in 100 and JACKPOT 5.
	 */
	private static int powerUpCounts[] = new int[] { 30, 18, 18, 5, 6, 4, 4, 15 };

	private final PowerUp[] deck = new PowerUp[100];
	private final Context context;
	private final boolean unlocked;

	private final PlayerDao statsDao;
	private final DownloadDao configDao;
	private final UserProgressDao progressDao;
    /**
     * Per-player progress for the content found current at construction; points power-ups add to
     * its attempts.
     */
    private final Session2 progress;

	public PowerUpManager(final Context context) {
		fillDeck();
		this.context = context;
		this.unlocked = NetworkUtils.isUnlocked(context);
		this.statsDao = new PlayerDao(context);
		this.configDao = new DownloadDao(context);
        // Needs a current content and a current player at construction, since their ids pick the
        // progress record.
        Content content = configDao.findCurrent();
        this.progressDao = new UserProgressDao(this.context);
        this.progress = progressDao.findOrCreateProgress(new PlayerDao(this.context)
                .getCurrentPlayer().getPlayerId(), content.getUid());
	}

	public static String getName(Context context, PowerUp powerUp) {
		// JACKPOT has its own name, while NONE falls through to the empty string.
		String label = "";
		switch (powerUp) {
			case TIME:
				label = context.getString(R.string.power_time);
				break;
			case SWITCH:
				label = context.getString(R.string.power_switch);
				break;
			case JOKER:
				label = context.getString(R.string.power_joker);
				break;
			case JACKPOT:
				label = context.getString(R.string.power_jackpot);
				break;
			case POINTS_10:
				label = context.getString(R.string.power_points_10);
				break;
			case POINTS_50:
				label = context.getString(R.string.power_points_50);
				break;
			case POINTS_100:
				label = context.getString(R.string.power_points_100);
				break;
		}
		return label;
	}

	public static String getDescription(Context context, PowerUp powerUp) {
		// Point power-ups reuse their name strings here; JACKPOT and NONE return the empty string.
		String label = "";
		switch (powerUp) {
			case TIME:
				label = context.getString(R.string.power_time_desc);
				break;
			case SWITCH:
				label = context.getString(R.string.power_switch_desc);
				break;
			case JOKER:
				label = context.getString(R.string.power_joker_desc);
				break;
			case POINTS_10:
				label = context.getString(R.string.power_points_10);
				break;
			case POINTS_50:
				label = context.getString(R.string.power_points_50);
				break;
			case POINTS_100:
				label = context.getString(R.string.power_points_100);
				break;
		}
		return label;
	}

	// Weighted deck: each power-up appears as often as its count in powerUpCounts.
	private void fillDeck() {
		int count = 0;
		for (int index = 0; index < powerUpCounts.length; index++) {
			int amount = powerUpCounts[index];
			for (int cardIndex = 0; cardIndex < amount; cardIndex++) {
				deck[count] = powerUpTypes[index];
				count++;
			}
		}
	}

	/**
	 * Small icons exist only for time, switch, joker and points; JACKPOT and NONE give 0.
	 */
	public static int getSmallIcon(PowerUp power) {
		switch (power) {
			case TIME:
				return R.drawable.power_time_small;
			case SWITCH:
				return R.drawable.power_switch_small;
			case JOKER:
				return R.drawable.power_joker_small;
			case POINTS_10:
			case POINTS_50:
			case POINTS_100:
				return R.drawable.scratch_points;
            default:
                return 0;
		}
	}

	public PowerUp draw() {
		PowerUp draw;
		// On an install that is not unlocked, a pending jackpot stays set and is not consumed.
		if (unlocked && PowerUpManager.jackpotPending) {
			draw = PowerUp.JACKPOT;
			PowerUpManager.jackpotPending = false;
			return draw;
		} else {
			// Each card is equally likely, so the weights come only from the repeats in deck.
			int random = new Random().nextInt(deck.length);
			draw = deck[random];
		}
		return draw;
	}

	public void applyPowerUp(final PowerUp powerUp) {
		final GameProgress gameProgress = statsDao.getCurrentPlayer();
		final boolean jackpotEarned = powerUp == PowerUp.JACKPOT;
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		// The message does not stop the update below; Math.min just leaves a full counter at
		// maxPowerUps.
		if (!jackpotEarned && activity != null && gameProgress.isPowerUpFull(powerUp)) {
			String message = context.getString(R.string.max_power_ups_reached, maxPowerUps);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		// Read before the jackpot fills every counter.
		final boolean anyActive = gameProgress.isAnyPowerUpActive();
		switch (powerUp) {
			case SWITCH:
				gameProgress.setSwitchPowerUps(Math.min(gameProgress.getSwitchPowerUps() + 1, maxPowerUps));
				break;
			case TIME:
				gameProgress.setTimePowerUps(Math.min(gameProgress.getTimePowerUps() + 1, maxPowerUps));
				break;
			case JOKER:
				gameProgress.setJokerPowerUps(Math.min(gameProgress.getJokerPowerUps() + 1, maxPowerUps));
				break;
			case JACKPOT:
				gameProgress.setJokerPowerUps(maxPowerUps);
				gameProgress.setSwitchPowerUps(maxPowerUps);
				gameProgress.setTimePowerUps(maxPowerUps);
				break;
			case POINTS_10:
				progress.setAttempts(progress.getAttempts() + 10);
				break;
			case POINTS_50:
				progress.setAttempts(progress.getAttempts() + 50);
				break;
			case POINTS_100:
				progress.setAttempts(progress.getAttempts() + 100);
				break;
		}
		// The jackpot message shows only when some counter already held power-ups, since the
		// jackpot sets counters to maxPowerUps instead of adding to them.
		if (jackpotEarned && activity != null && anyActive) {
			Toast.makeText(context, R.string.max_power_ups_reached_jackpot, Toast.LENGTH_SHORT).show();
		}
		// Both records are saved for every power-up, including NONE, which changes neither.
		progressDao.update(progress);
		statsDao.update(gameProgress);
	}

	public void consumePowerUp(PowerUp powerUp) {
		final GameProgress progress = statsDao.getCurrentPlayer();
		// Counters never drop below 0; any other type is saved unchanged and sends no analytics
		// event.
		if (powerUp == PowerUp.TIME) {
			progress.setTimePowerUps(Math.max(progress.getTimePowerUps() - 1, 0));
			AnalyticsTracker.sendPowerUpEvent(context, "Time used");
		} else if (powerUp == PowerUp.SWITCH) {
			progress.setSwitchPowerUps(Math.max(progress.getSwitchPowerUps() - 1, 0));
			AnalyticsTracker.sendPowerUpEvent(context, "Switch used");
		} else if (powerUp == PowerUp.JOKER) {
			progress.setJokerPowerUps(Math.max(progress.getJokerPowerUps() - 1, 0));
			AnalyticsTracker.sendPowerUpEvent(context, "Joker used");
		}
		statsDao.update(progress);
	}

	public String getLabel(PowerUp powerUp) {
		// Time, switch and joker labels get a first line from a_power_up above the name.
		switch (powerUp) {
			case JACKPOT:
			case POINTS_10:
			case POINTS_50:
			case POINTS_100:
				return getName(context, powerUp);
			case NONE:
				return "";
			default:
				return context.getString(R.string.a_power_up) + "\n" + getName(context, powerUp);
		}
	}

	/**
	 * Unlike getSmallIcon, JACKPOT has an icon here; only NONE gives 0.
	 */
	public int getIconRes(PowerUp powerUp) {
		switch (powerUp) {
			case TIME:
				return R.drawable.power_time;
			case SWITCH:
				return R.drawable.power_switch;
			case JOKER:
				return R.drawable.power_joker;
			case JACKPOT:
				return R.drawable.power_jackpot;
			case POINTS_10:
			case POINTS_50:
			case POINTS_100:
				return R.drawable.scratch_points;
            default:
                return 0;
		}
	}

}

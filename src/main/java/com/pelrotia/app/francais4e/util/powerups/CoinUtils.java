/*
 * Keeps the current player's coin count, stored as attempts, in step with visits and play, and
 * does nothing unless the power-ups flag is on. applyDailyBonus compares today with the day and
 * year saved under two preference keys, tops up every player record, and then saves today. Because
 * today is saved, a second call on the same day finds zero days. addCoin and scratchCoin change
 * the current player by one coin, save the record and broadcast COINS_UPDATED.
 */
package com.pelrotia.app.francais4e.util.powerups;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.BroadcastHelper;

import java.util.Calendar;
import java.util.List;

public class CoinUtils {

    public static void applyDailyBonus(final Context context) {
        if (AppSettings.readBoolean(context, AppSettings.BoolFlag.POWER_UPS_ENABLED)) {
            PlayerDao playerDao = new PlayerDao(context);
            int days = daysSinceLastVisit(context);
            if (days > 0) {
                List<GameProgress> progressList = playerDao.listAll();
                for (GameProgress gameProgress : progressList) {
                    // Only records below 2 gain coins, and never past 2: with 0 coins and 1 day a
                    // record gets 1, with 3 days it gets 2. Records at 2 or more keep their count,
                    // but every record has its mistakes reset.
                    if (gameProgress.getAttempts() < 2) {
                        gameProgress.setAttempts(Math.min(gameProgress.getAttempts() + days, 2));
                    }
                    gameProgress.resetMistakes();
                    playerDao.update(gameProgress);
                }
            }
            Calendar today = Calendar.getInstance();
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setIntAsString("lIOP6IkY7YMH9X3m", today.get(Calendar.DAY_OF_YEAR));
            appPreferences.setIntAsString("B#9jH8q6eaHBsvRe", today.get(Calendar.YEAR));
        }
    }

    public static void addCoin (Context context) {
        if (AppSettings.readBoolean(context, AppSettings.BoolFlag.POWER_UPS_ENABLED)) {
            PlayerDao playerDao = new PlayerDao(context);
            GameProgress progress = playerDao.getCurrentPlayer();
            // Capped at 99; the toast needs an Activity and switches to the limit message once the
            // cap is hit.
            progress.setAttempts(Math.min(progress.getAttempts() + 1, 99));
            playerDao.update(progress);
            if (context instanceof Activity) {
                int textId = progress.getAttempts() == 99 ? R.string.max_coins_reached : R.string.coin_winned;
                Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
            }
            BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.COINS_UPDATED);
        }
    }

    public static void scratchCoin(final Context context) {
        if (AppSettings.readBoolean(context, AppSettings.BoolFlag.POWER_UPS_ENABLED)) {
            PlayerDao dao = new PlayerDao(context);
            GameProgress progress = dao.getCurrentPlayer();
            // The count never goes below 0, yet a mistake is counted even when no coin was left.
            progress.setAttempts(Math.max(progress.getAttempts() - 1, 0));
            progress.setMistakes(progress.getMistakes() + 1);
            dao.update(progress);
            AnalyticsTracker.sendCardEvent(context, "Scratched");
            BroadcastHelper.sendBroadcast2(context, BroadcastHelper.AppEvent.COINS_UPDATED);
        }
    }

    // Days since the last stored visit; 2 when the stored date is unusable or lies in another year.
    private static int daysSinceLastVisit(Context context) {
        int diffDays = 2;
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar today = Calendar.getInstance();
        int currentDay = today.get(Calendar.DAY_OF_YEAR);
        int currentYear = today.get(Calendar.YEAR);
        int lastDayOfYear = appPreferences.getEncryptedInt("lIOP6IkY7YMH9X3m", currentDay);
        int lastYear = appPreferences.getEncryptedInt("B#9jH8q6eaHBsvRe", 0);
        // No stored year with a different day, or a different year, both give 2. Otherwise the
        // result is the day gap: day 40 stored and today 43 gives 3, and the same day gives 0, so
        // no bonus.
        if ((lastDayOfYear != currentDay && lastYear == 0) || (currentYear != lastYear && lastYear != 0))
            return diffDays;
        else {
            return currentDay - lastDayOfYear;
        }
    }
}

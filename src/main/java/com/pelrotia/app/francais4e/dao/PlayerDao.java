/*
 * Players live in the table PlayerTable describes, in the AppDatabaseFactory database. They are
 * found by row id, by name, or by an example holding a player id and a name. getCurrentPlayer
 * reads the "player_id" preference and falls back to row 1, creating a guest row when that row is
 * missing.
 */
package com.pelrotia.app.francais4e.dao;

import android.content.Context;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.database.AppDatabaseFactory;
import com.pelrotia.app.francais4e.database2.PlayerTable;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.turbomanage.storm.DatabaseHelper;
import com.turbomanage.storm.SQLiteDao;
import com.turbomanage.storm.TableHelper;

/**
 * Storm DAO for GameProgress rows, one for each player.
 */
public class PlayerDao extends SQLiteDao<GameProgress> {

    /**
     * Used to reach preferences and the guest string resource in getCurrentPlayer.
     */
    private final Context context;

    public PlayerDao(Context context) {
        super(context);
        this.context = context;
    }

    public long updateName(long playerId, String playerName) {
        // The row must exist: a missing id leaves player null and setName throws.
        GameProgress player = get(playerId);
        player.setName(playerName);
        return update(player);
    }


    /**
     * Matches on the player id and name together; when a row exists it returns that row's player id
     * instead of a fresh row id.
     */
    public long insertIfAbsent(String name, long accountId) {
        GameProgress newPlayer = new GameProgress();
        newPlayer.setPlayerId(accountId);
        newPlayer.setName(name);

        GameProgress existingPlayer = getByExample(newPlayer);
        if (existingPlayer == null) {
            return insert(newPlayer);
        } else {
            return existingPlayer.getPlayerId();
        }
    }
    public GameProgress getCurrentPlayer() {
        AppPreferences settings = AppPreferences.getInstance(context);
        long playerId = settings.getLongValue("player_id");
        // An unset, zero or negative stored id falls back to row 1.
        GameProgress player = get(playerId > 0 ? playerId : 1);
        // When nothing is found, a guest with player id 1 and the localized guest name is inserted
        // and returned.
        if (player == null) {
            player = new GameProgress();
            player.setPlayerId(1);
            player.setName(context.getResources().getString(R.string.guest));
            insert(player);
        }
        return player;
    }

    public boolean exists(long playerId) {
        return get(playerId) != null;
    }

    public boolean nameExists(String name) {
        // True when at least one row has exactly this name.
        return !load().eq(PlayerTable.PlayerColumn.NAME, name).list().isEmpty();
    }

    public long getOrCreateIdByName(String playerName) {
        // On a miss, a row carrying only the name is inserted, and insert's return value becomes
        // the result.
        GameProgress example = load().eq(PlayerTable.PlayerColumn.NAME, playerName).get();
        if (example != null) {
            return example.getPlayerId();
        } else {
            GameProgress newPlayer = new GameProgress();
            newPlayer.setName(playerName);
            return insert(newPlayer);
        }
    }

    @Override
    public DatabaseHelper getDbHelper(Context context) {
        return AppDatabaseFactory.getInstance(context);
    }

    @Override
    public TableHelper<GameProgress> getTableHelper() {
        return new PlayerTable();
    }

}

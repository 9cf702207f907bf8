/*
 * Lists the saved players plus a trailing entry for adding one, and stores the chosen player's id
 * under player_id. onResume reloads the list each time. It creates a guest player when none exists
 * and repairs a stored id that no longer matches any player. It then registers a local broadcast
 * receiver for taps. selectPlayer highlights the tapped row, saves its id and finishes, and finish
 * unregisters the receiver.
 */
package com.pelrotia.app.francais4e;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.widget.BaseActivity;
import com.pelrotia.app.francais4e.widget.PlayerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {

    private ListView playerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.player_list_activity);
        setPageTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        bindCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerDao playerDao = new PlayerDao(this);
        List<GameProgress> playerList = playerDao.listAll();

        AppPreferences preferences = AppPreferences.getInstance(this);
        // A missing or empty list is filled with the guest player.
        if (playerList == null || playerList.isEmpty()) {
            playerList = new ArrayList<>();
            GameProgress guest = new GameProgress();
            guest.setPlayerId(1L);
            String guestName = getResources().getString(R.string.guest);
            guest.setName(guestName);
            playerDao.insert(guest);
            playerList.add(guest);

            preferences.setLong("player_id", 1L);
        } else {
            // Ensure the stored player still exists
            long activeId = preferences.getLongValue("player_id");
            int i = 0;
            while (i < playerList.size() &&
                    playerList.get(i).getPlayerId() != activeId) {
                i++;
            }
            // No player matched the stored id, so the first one becomes active. For example, with
            // ids 3 and 5 and a stored 4, the scan ends at i == 2 == size and 3 is stored.
            if (i == playerList.size()) {
                preferences.setLong("player_id",
                        playerList.get(0).getPlayerId());
            }
        }
        GameProgress addPlayer = new GameProgress();
        // The add-player entry gets id -1 and is appended after the checks above. It is never
        // inserted through the DAO, and it can never be picked as the fallback player.
        addPlayer.setPlayerId(-1L);
        String addPlayerName = getResources().getString(R.string.add_new_player);
        addPlayer.setName(addPlayerName);
        playerList.add(addPlayer);
        PlayerListAdapter adapter = new PlayerListAdapter(this, playerList);

        this.playerList = (ListView) findViewById(R.id.listViewPlayers);
        this.playerList.setAdapter(adapter);
        this.playerList.setSelector(android.R.color.transparent);
        // Registered on every resume and unregistered in finish; the earlier registration is
        // dropped first, so that a tap is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerSelectedReceiver);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        playerSelectedReceiver,
                        new IntentFilter("Player name taped"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Receives the taps on a player name
     */
    private final BroadcastReceiver playerSelectedReceiver = new PlayerSelectReceiver(this);

    final void selectPlayer(long selectedIndex, long playerId) {
        // The row is highlighted before the id is stored and the screen finishes.
        highlightPlayer(selectedIndex);
        AppPreferences.getInstance(this).setLong(
                "player_id",
                playerId
        );
        finish();
    }

    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(playerSelectedReceiver);
        super.finish();
    }

    private void highlightPlayer(long selectedIndex) {
        int itemCount = playerList.getChildCount();
        // The last child view is skipped, which leaves the trailing add-player row uncoloured when
        // every row is a child. The row whose position equals selectedIndex turns white and the
        // rest light grey.
        for (int i = 0; i < itemCount - 1; ++i) {
            boolean isSelected = (i == selectedIndex);
            TextView title = (TextView) playerList.getChildAt(i)
                    .findViewById(R.id.playerName);
            title.setTextColor(getResources().getColor(
                    isSelected ? R.color.white : R.color.light_grey));
        }
    }
}

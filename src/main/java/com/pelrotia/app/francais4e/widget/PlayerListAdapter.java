package com.pelrotia.app.francais4e.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.AddPlayerActivity;
import com.pelrotia.app.francais4e.EditPlayerActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.FontManager;

import java.util.List;

/**
 * A row whose name equals the add_new_player string is treated as the add slot rather than a
 * player.
 */
public class PlayerListAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final List<GameProgress> players;
    private final AppPreferences settings;

    public PlayerListAdapter(final Context context, final List<GameProgress> players) {
        inflater = LayoutInflater.from(context);
        this.players = players;
        settings = AppPreferences.getInstance(context);
    }

    public GameProgress getPlayer(final int i) {
        return players.get(i);
    }

    @Override
    public int getCount() {

        return players.size();
    }

    @Override
    public Object getItem(final int position) {

        return getPlayer(position);
    }

    @Override
    public long getItemId(final int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        PlayerViewHolder holder;
        // check if the view already exists
        // if yes, no need to inflate and findViewById again!
        if (convertView == null) {
            // generate the new holder instance
            holder = new PlayerViewHolder();
            // inflate the custom layout containing one textView and imageView
            convertView = inflater.inflate(R.layout.player, null);
            // reference the TextView and set proper text
            holder.nameView = (TextView) convertView.findViewById(R.id.playerName);
            holder.actionView = (ImageView) convertView.findViewById(R.id.action);
            // Listeners are attached once per inflated row. Tags are rewritten on every bind, so
            // recycled rows route taps correctly.
            holder.actionView.setOnClickListener(this);
            holder.nameView.setOnClickListener(this);
            // set the holder as the tag for the convertView
            convertView.setTag(holder);
        } else {
            // get back the holder
            holder = (PlayerViewHolder) convertView.getTag();
        }

        String name = players.get(position).getName();
        holder.nameView.setText(name);
        holder.nameView.setTypeface(FontManager.getDefaultTypeface());
        // check if this is the "new player" slot and set image accordingly
        if (name.equals(convertView.getResources().getString(R.string.add_new_player))) {
            holder.actionView.setImageResource(R.drawable.addnewplayer_popup_players);
            holder.nameView.setTextColor(convertView.getResources().getColor(R.color.light_grey));
            holder.actionView.setTag("ADD_PLAYER");
            // also tag the name for when the player taps it
            holder.nameView.setTag("ADD_PLAYER");
        } else {
            holder.actionView.setImageResource(R.drawable.pencil_popup_players);
            // The edit icon's tag is the player id as a decimal string, and the name's tag is the
            // list position. onClick tells them apart by view id.
            String playerId = Long.toString(players.get(position).getPlayerId());
            // check if this is the currently selected player
            if (players.get(position).getPlayerId() == settings.getLongValue("player_id")) {
                holder.nameView.setTextColor(convertView.getResources().getColor(R.color.white));
            } else {
                holder.nameView.setTextColor(convertView.getResources().getColor(R.color.light_grey));
            }
            holder.actionView.setTag(playerId);
            holder.nameView.setTag(position);
        }

        return convertView;
    }

    @Override
    public void onClick(final View view) {
        // Every tag is set in getView, so none is null here. The view's context must be an
        // Activity for the cast below.
        String playerTag = view.getTag().toString();
        Activity activity = (Activity) view.getContext();

        SoundPlayer.playSound(activity, R.raw.click);

        // check if the player has tapped the player name
        if (view.getId() == R.id.playerName && playerTag.equals("ADD_PLAYER") == false) {
            // take this player's id and send it via a local broadcast
            // the position is embedded as a tag on each player name
            long playerId = players.get(Integer.parseInt(playerTag)).getPlayerId();
            Intent statsIntent = new Intent("Player name taped");
            // The position goes out as a long extra, so receivers must read it as a long.
            statsIntent.putExtra("position", Long.parseLong(playerTag));
            statsIntent.putExtra("player_id", playerId);
            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(statsIntent);
        } else if (playerTag.equals("ADD_PLAYER")) {
            // send the user to the add new player screen
            Intent intent = new Intent(activity, AddPlayerActivity.class);
            activity.startActivity(intent);
        } else { // edit the selected player so get the selected player's id from the tag and send it to the edit screen
            // tapped the edit image - go to the edit screen
            Intent intent = new Intent(activity, EditPlayerActivity.class);
            // Here the tag is the player id string set on the edit icon.
            long playerId = Long.parseLong(playerTag);
            intent.putExtra("player_id", playerId);
            activity.startActivity(intent);
        }
        // The transition is applied in every branch, including the broadcast branch, which starts
        // no activity.
        activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    private class PlayerViewHolder {
        TextView nameView;
        ImageView actionView;
    }
}

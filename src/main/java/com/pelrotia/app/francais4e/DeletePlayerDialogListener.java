package com.pelrotia.app.francais4e;

import android.content.DialogInterface;

import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;

class DeletePlayerDialogListener implements DialogInterface.OnClickListener {

	final EditPlayerActivity activity;

	DeletePlayerDialogListener(final EditPlayerActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Deletes the player by the activity's playerId, with its notes and points, and then closes
	 * the activity; the button pressed is never checked.
	 */
	public void onClick(DialogInterface dialog, int which) {
		final PlayerDao playerDao = new PlayerDao(activity);
		playerDao.delete(activity.playerId);
		new NoteDao(activity).deleteByUser(activity.playerId);
		new UserProgressDao(activity).deleteByUser(activity.playerId);
		activity.finish();
	}
}

/*
 * Once the MediaPlayer is prepared, copies its duration in milliseconds into the duration field of
 * the owning VideoProgressTask.
 */
package com.pelrotia.app.francais4e;

import android.media.MediaPlayer;

class VideoDurationListener implements MediaPlayer.OnPreparedListener {

	final InterstitialAdActivity.VideoProgressTask owner;

	VideoDurationListener(InterstitialAdActivity.VideoProgressTask videoProgressTask) {
		super();
		this.owner = videoProgressTask;
	}

	public void onPrepared(MediaPlayer mp) {
		owner.duration = mp.getDuration();
	}
}

/*
 * Plays a scratch effect in three parts, a start sound, a looping middle sound and an end sound,
 * each in its own MediaPlayer at the effects volume. Playback needs all three players to exist and
 * sound to be enabled in preferences. release frees the players and nulls the fields, which then
 * blocks all playback.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelrotia.app.francais4e.R;

public class ScratchSoundPlayer extends SoundPlayer {
	MediaPlayer startPlayer, loopPlayer, endPlayer;
	
	Context context;
	
	public ScratchSoundPlayer(Context context) {
		this.context = context;
		
		startPlayer = MediaPlayer.create(context, R.raw.scratch_start);
		endPlayer = MediaPlayer.create(context, R.raw.scratch_end);
		loopPlayer = MediaPlayer.create(context, R.raw.scratch_loop);
		
		// MediaPlayer.create can return null, so volume and looping are set only when all three
		// players exist.
		if (startPlayer != null && endPlayer != null && loopPlayer != null) {
			float fxVolume = getEffectsVolume(context);
			startPlayer.setVolume(fxVolume, fxVolume);
			endPlayer.setVolume(fxVolume, fxVolume);
			loopPlayer.setVolume(fxVolume, fxVolume);
			loopPlayer.setLooping(true);
		}
	}

	private boolean canPlay() {
		return startPlayer != null && endPlayer != null && loopPlayer != null && isSoundEnabled(context);
	}

	public void playStartSound() {
		if (canPlay()) {
			startPlayer.start();
		}
	}
	
	public void playLoopSound() {
		if (canPlay()) {
			// Starts the loop only when it is not already playing, so repeated calls during a
			// scratch do not call start again.
			if (!loopPlayer.isPlaying()) {
				loopPlayer.start();
			}
		}
	}
	
	public void stopSounds() {
		if (canPlay()) {
			if (loopPlayer.isPlaying()) {
				loopPlayer.pause();
				// Rewinds after pausing, so the next start plays the sound from its beginning.
				loopPlayer.seekTo(0);
			}
			
			if (startPlayer.isPlaying()) {
				startPlayer.pause();
				startPlayer.seekTo(0);
			}
		}
	}

	/**
	 * Releases the three players; canPlay keeps all playback off afterwards.
	 */
	public void release() {
		for (MediaPlayer player : new MediaPlayer[] { startPlayer, loopPlayer, endPlayer }) {
			if (player != null) {
				player.release();
			}
		}
		startPlayer = loopPlayer = endPlayer = null;
	}
}

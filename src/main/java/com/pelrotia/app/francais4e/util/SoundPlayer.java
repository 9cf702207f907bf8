/*
 * Plays one sound effect at a time through a static MediaPlayer that CompletionReleaser also uses.
 * Each playSound stops the current player, creates a new one for the resource, sets the effects
 * volume and starts it. The completion listener releases the player when it finishes.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	private final static String TAG = SoundPlayer.class.getName();

	static MediaPlayer currentPlayer;
	
	public static MediaPlayer playSound(Context context, int soundRes) {
		boolean canPlaySound= isSoundEnabled(context);
		if (canPlaySound) {
			releaseCurrent();
			// Null when the resource cannot be loaded, in which case the method returns null.
			currentPlayer= MediaPlayer.create(context, soundRes);
			if (currentPlayer != null) {
				currentPlayer.setOnCompletionListener(new CompletionReleaser());
				float fxVolume= getEffectsVolume(context);
				currentPlayer.setVolume(fxVolume, fxVolume);
				currentPlayer.start();
				return currentPlayer;
			}
		}
		return null;
	}

	protected static boolean isSoundEnabled(Context context) {
		return AppPreferences.getInstance(context).getFlag(AppPreferences.FlagKey.SOUND_ENABLED, true);
	}

	protected static float getEffectsVolume(Context context) {
		  // The stored level is divided by 10: the default 10 gives 1.0, and a level of 5 gives
		  // 0.5.
		  return (float) (AppPreferences.getInstance(context).getInt("level_volume_effects", 10)/10.0);
	}
	
	public static void releaseCurrent() {
		try {
			// Stops and releases the player only while it is playing; any exception is passed to
			// Logger.
			if (currentPlayer != null && currentPlayer.isPlaying()) {
				currentPlayer.stop();
				currentPlayer.release();
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "Unexpected error occurred: ", e);
		}
	}
}

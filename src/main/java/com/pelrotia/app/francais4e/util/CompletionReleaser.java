/*
 * Releases a MediaPlayer once it finishes playing and clears SoundPlayer's shared currentPlayer
 * field.
 */
package com.pelrotia.app.francais4e.util;

import android.media.MediaPlayer;

final class CompletionReleaser implements MediaPlayer.OnCompletionListener {
  @Override
  public void onCompletion(MediaPlayer player) {
    player.release();
    SoundPlayer.currentPlayer= null;
  }
}

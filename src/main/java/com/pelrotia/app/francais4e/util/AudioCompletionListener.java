/*
 * Sends the sound-finished event for one audio id to the page in the host's WebView once playback
 * completes.
 */
package com.pelrotia.app.francais4e.util;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Notifies the JS side when a sound file finishes, and stops its polling
 * loop.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioController host;
    final String audioId;
    final Handler handler;

    AudioCompletionListener(AudioController host, String audioId, Handler handler) {
        this.host = host;
        this.audioId = audioId;
        this.handler = handler;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.info(AudioController.logTag, "javascript:audioFinish('" + audioId + "')");
        // Clears every pending callback on this handler, including the self-rescheduling progress
        // poller, so no progress report follows the finish event.
        handler.removeCallbacksAndMessages(null);
        host.webView.loadUrl("javascript:audioFinish('" + audioId + "')");
    }
}

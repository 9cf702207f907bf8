package com.pelrotia.app.francais4e.util;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Polls {@code MediaPlayer.getCurrentPosition} and reports the value through
 * {@link AudioController#reportProgress} when it moves. Reschedules itself on
 * its handler every 100 ms.
 */
class AudioProgressPoller implements Runnable {

    final AudioController host;
    final MediaPlayer player;
    final String audioId;
    final Handler handler;
    private int lastPosition;

    AudioProgressPoller(AudioController host, MediaPlayer player, String audioId, Handler handler) {
        this.host = host;
        this.player = player;
        this.audioId = audioId;
        this.handler = handler;
        this.lastPosition = 0;
    }

    @Override
    public void run() {
        int pos = player.getCurrentPosition();
        // Reports only forward movement; a paused or rewound player sends nothing until it passes
        // the last reported position.
        if (pos > lastPosition) {
            AudioController.reportProgress(host, audioId, player);
            lastPosition = pos;
        }
        // Keeps rescheduling until the handler is cleared, as AudioCompletionListener does.
        handler.postDelayed(this, 100);
    }
}

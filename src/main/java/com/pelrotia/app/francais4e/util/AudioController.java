/*
 * Keeps one MediaPlayer and one main-looper Handler per file path, made on the first play of that
 * path and kept until reset. Each play posts an AudioProgressPoller on the path's handler, and the
 * player gets an AudioCompletionListener when it is made; both hold this controller.
 * reportProgress is the call that writes the position into the page's script. pause and reset
 * remove what is queued on the handlers.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the sounds of the exercise page, one player per file, and tells the page how far each has
 * played (audioProgress) and when it ends (audioFinish).
 */
public class AudioController {

    static String logTag = AudioController.class.getName();

    final WebView webView;
    private final Context context;
    private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public AudioController(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Tells the page the position of the sound, in seconds.
     */
    static void reportProgress(AudioController host, String audioId, MediaPlayer player) {
        // The position in milliseconds is divided by 1000.0, so 2500 ms is sent as 2.5; the id
        // goes between single quotes in the script.
        host.webView.loadUrl("javascript:audioProgress('" + audioId + "', " + player.getCurrentPosition() / 1000.0 + ")");
    }

    /**
     * Starts the file, or resumes it where it was paused.
     */
    public void play(String path) {
        MediaPlayer player = players.get(path);
        Handler handler = handlers.get(path);
        if (player == null) {
            player = new MediaPlayer();
            handler = new Handler(Looper.getMainLooper());
            try {
                player.setDataSource(path);
                // prepare is synchronous, so the player can start right after it.
                player.prepare();
            } catch (IOException e) {
                Logger.errorWithThrowable(logTag, "Cannot play " + path, e);
                // A file that fails is released and not stored, so the next play of that path
                // tries afresh.
                player.release();
                return;
            }
            player.setOnCompletionListener(new AudioCompletionListener(this, path, handler));
            players.put(path, player);
            handlers.put(path, handler);
        }
        player.start();
        // Clears anything queued on this path's handler before posting a new poller, so repeated
        // play calls do not leave several pollers queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(new AudioProgressPoller(this, player, path, handler));
    }

    public void pause(String path) {
        MediaPlayer player = players.get(path);
        if (player != null && player.isPlaying()) {
            player.pause();
            handlers.get(path).removeCallbacksAndMessages(null);
        }
    }

    /**
     * Moves the file to the position, in seconds.
     */
    public void seek(String path, double position) {
        MediaPlayer player = players.get(path);
        if (player != null) {
            // Seconds become milliseconds, truncated: 1.5 becomes 1500.
            player.seekTo((int) (position * 1000));
        }
    }

    public void pauseAll() {
        for (String path : players.keySet()) {
            pause(path);
        }
    }

    /**
     * Stops and forgets every sound, as a new question starts.
     */
    public void reset() {
        for (Handler handler : handlers.values()) {
            handler.removeCallbacksAndMessages(null);
        }
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
        handlers.clear();
    }
}

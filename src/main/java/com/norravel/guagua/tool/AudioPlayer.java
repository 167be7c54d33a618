/*
 * Plays voice clips through one MediaPlayer instance for the whole process. initialize creates it
 * once, and getInstance returns null until then. play tears down any previous MediaPlayer, builds
 * a new one and prepares it asynchronously. AudioPreparedListener then starts it and reports what
 * 0, while AudioCompletionListener or stop report what 1, each with currentId as arg1. Those
 * listeners read the same handler field, so the handler set last receives every report.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public final class AudioPlayer {
    private static AudioPlayer instance = null;
    Handler handler;
    /**
     * Id of the clip last passed to play, and -1 before any play; it goes out as arg1 of each
     * report.
     */
    int currentId = -1;
    private final Context context;
    private MediaPlayer player = new MediaPlayer();
    MediaPlayer.OnPreparedListener preparedListener = new AudioPreparedListener(this);
    private final MediaPlayer.OnCompletionListener completionListener = new AudioCompletionListener(this);

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is kept; later calls are ignored.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
    }

    final void notifyStopped() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1, this.currentId, 0));
        }
    }

    public final void play(int id, Uri audioUri, Handler audioHandler) {
        // If a clip is still playing, the previous handler is told that the old currentId stopped
        // before the handler is replaced.
        if (!(this.player == null || !this.player.isPlaying() || this.handler == null)) {
            this.handler.sendMessage(audioHandler.obtainMessage(1, this.currentId, 0));
        }
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            // The old player is released, not reused; each play call builds a fresh MediaPlayer
            // below.
            this.player.reset();
            this.player.release();
            this.player = null;
        }
        this.handler = audioHandler;
        try {
            // currentId is set before anything can throw, so a stop report from the catch carries
            // the new id.
            this.currentId = id;
            this.player = new MediaPlayer();
            this.player.setOnPreparedListener(this.preparedListener);
            this.player.setOnCompletionListener(this.completionListener);
            this.player.setDataSource(this.context, audioUri);
            // Playback starts in AudioPreparedListener. If the source fails, the handler is told
            // the clip stopped.
            this.player.prepareAsync();
        } catch (IOException | IllegalArgumentException exception) {
            notifyStopped();
        }
    }

    public final void setHandler(Handler audioHandler) {
        this.handler = audioHandler;
    }

    public final void stop() {
        // Acts only while playing. A clip still being prepared is not stopped here and starts once
        // prepared, and no report is sent.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
            this.player.release();
            this.player = null;
            notifyStopped();
        }
    }

    public final void clearHandler() {
        // After this, notifyStopped and the prepared listener send nothing, but playback itself
        // carries on.
        this.handler = null;
    }
}

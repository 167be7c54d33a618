/*
 * Starts playback as soon as the MediaPlayer prepared by AudioPlayer.play is ready, then tells the
 * player's current handler, if one is set, that clip currentId started (what 0).
 */
package com.norravel.guagua.tool;

import android.media.MediaPlayer;

final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayer player;

    AudioPreparedListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        if (this.player.handler != null) {
            this.player.handler.sendMessage(this.player.handler.obtainMessage(0, this.player.currentId, 0, null));
        }
    }
}

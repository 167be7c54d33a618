/*
 * Passes a MediaPlayer's end of playback to the owning AudioPlayer, which tells its handler that
 * clip currentId stopped (what 1).
 */
package com.norravel.guagua.tool;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;

    AudioCompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.notifyStopped();
    }
}

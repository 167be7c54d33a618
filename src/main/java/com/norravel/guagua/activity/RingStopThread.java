package com.norravel.guagua.activity;

import android.media.MediaPlayer;

/**
 * Stops the current ring player if one exists.
 */
final class RingStopThread extends Thread
{
	final   SelectRingsActivity activity;
  
  RingStopThread(SelectRingsActivity activity)
  {
     this.activity = activity;
  }
  
  public final void run()
  {
	MediaPlayer player = activity.mediaPlayer;
	if(player != null){
		// The player is released and the field cleared, so each preview frees its own.
		activity.mediaPlayer = null;
		player.stop();
		player.release();
	}
  }
}

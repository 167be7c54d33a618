package com.norravel.guagua.activity;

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
	if(activity.mediaPlayer != null){
		// The player is not released and the field stays set.
		activity.mediaPlayer.stop();
	}
  }
}

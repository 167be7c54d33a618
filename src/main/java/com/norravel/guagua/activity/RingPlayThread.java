/*
 * Plays a ringtone preview off the UI thread. It stores the player in the activity's mediaPlayer
 * field so that RingStopThread can later stop and release it.
 */
package com.norravel.guagua.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

final class RingPlayThread extends Thread
{
	final   SelectRingsActivity activity;
  private final String ringData;
  private final String ringType;

  RingPlayThread(SelectRingsActivity activity, String ringTypeValue, String ringDataValue)
  {
     this.activity = activity;
     this.ringType = ringTypeValue;
     this.ringData = ringDataValue;

  }
  
  public final void run()
	  {	 
		int[] builtInRings =new int[]
				{R.raw.qingshuang,R.raw.lindong,R.raw.liti,R.raw.dian_yin,R.raw.ding_dong,
				R.raw.ding_ling,R.raw.feng_sheng,R.raw.ji_guang,R.raw.shui_di};
		
		// A null type plays the first built-in ring; any type other than "1", "2" or "3" plays
		// nothing.
		if(null != ringType){
			// For type "2", ringData is an index from 0 to 8 into builtInRings; for example "2"
			// plays liti. Data that is not a number throws NumberFormatException.
			if(ringType.equals("2")){
				activity.mediaPlayer = MediaPlayer.create(activity, builtInRings[Integer.parseInt(ringData)]);	 
				if(activity.mediaPlayer !=null){
					activity.mediaPlayer.start();
				}				
			}else if(ringType.equals("1") || ringType.equals("3"))
			{
				// Types "1" and "3" treat ringData as a URI. create returns null when it cannot
				// open it, and the toast must then be posted to the UI thread.
				activity.mediaPlayer = MediaPlayer.create(activity, Uri.parse(ringData));	 
				if(activity.mediaPlayer !=null){
					activity.mediaPlayer.start();
				}else{
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, activity.resToString(R.string.select_ring_none), Toast.LENGTH_SHORT).show();
						}
					});
				}	
			}
		}else
		{
			activity.mediaPlayer = MediaPlayer.create(activity,R.raw.qingshuang);
			if(activity.mediaPlayer != null){
				activity.mediaPlayer.start();
			}
		}
    }
}

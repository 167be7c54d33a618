/*
 * Applies recording updates to the RecordAudioActivity views by message code. Code 1 disables
 * sending and warns about storage, code 2 swaps the record button image, code 3 redraws the volume
 * level, and code 6 updates the info text.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class RecordAudioHandler extends Handler
{			
	  final RecordAudioActivity activity;
	  
	  RecordAudioHandler(RecordAudioActivity recordaudioactivity)
	    {
	      activity = recordaudioactivity;
	    }	 
	 
		 public final void handleMessage(Message message)
		 {
		     switch (message.what)
		     {
			     case 1:
			    	activity.sendButton.setEnabled(false); 
			    	Toast.makeText(activity,R.string.sdcard_info, Toast.LENGTH_LONG).show();
			   	    break;

			     case 2://播放状态改变
			    	// message.obj must be an Integer here: 21 shows the stop image, 22 shows the
			    	// start image, and any other value changes nothing.
			    	switch((Integer)message.obj){
			    	case 21:	
			    		activity.sendButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_record_stop));
			    		super.handleMessage(message);
			    		return;
			    	case 22:	
			    		activity.sendButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_record_start));
			    		super.handleMessage(message);
			    		return;
			    	}
			    	break;
			     case 3:
			    	 //音量大小变化
			    	 activity.settingsButton.setImageBitmap(RecordAudioActivity.cropLoadingBitmap(activity, (Integer)message.obj));
			    	 break;
			     case 6:
			    	 // obj goes through String.valueOf, so any type works and null prints as
			    	 // "null".
			    	 activity.infoText.setText(String.format(activity.getString(R.string.record_info_text), String.valueOf(message.obj)));
	                 break;
		      }
		   super.handleMessage(message);
	 }
}

/*
 * Fetches text lines from the location in the updateVersionID string resource on a background
 * thread. It then posts them to the given handler as message 0, so the result is handled on that
 * handler's thread.
 */
package com.norravel.guagua.activity;

import android.os.Handler;

import com.norravel.guagua.tool.AppContext;
import com.norravel.network.TextFetcher;

import java.util.List;

final class VersionFetchThread extends Thread
{
	final SettingActivity activity;
	private Handler handler;
  
  VersionFetchThread(SettingActivity activity, Handler handler)
  {
     this.activity = activity;
     this.handler = handler;
  }
  
  public final void run()
  {
	  List lines = new TextFetcher().fetchLines(AppContext.getContext().getResources().getString(R.string.updateVersionID));
	  handler.sendMessage(handler.obtainMessage(0, lines));
  }
}

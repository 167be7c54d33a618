/*
 * Passes each result code to a LoginStatusUpdater run on the settings activity's UI thread, so the
 * result can be reported from any thread.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultListener;

final class SettingProgressCallback implements ResultListener
{
  final SettingActivity activity;
  
  SettingProgressCallback(SettingActivity activity)
  {
	  this.activity = activity;
  }

  public final void onResult(int result)
  {
    activity.runOnUiThread(new LoginStatusUpdater(this, result));
  }
}

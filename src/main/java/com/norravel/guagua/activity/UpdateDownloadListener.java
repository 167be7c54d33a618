/*
 * Dialog button handler that starts an UpdateDownloader for the settings activity, passing it the
 * download location read from the updateDownID string resource.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

import com.norravel.guagua.tool.UpdateDownloader;

final class UpdateDownloadListener implements DialogInterface.OnClickListener
{
	final SettingActivity activity;
  
  UpdateDownloadListener(SettingActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
	new UpdateDownloader(activity).downloadApk(activity.getResources().getString(R.string.updateDownID));
  }
}

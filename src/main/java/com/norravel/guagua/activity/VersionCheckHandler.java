/*
 * Takes the version lines posted to it, stores them on the settings activity and hands off to the
 * static update check, all on the handler's thread.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Receives the fetched version lines and starts the update check.
 */
final class VersionCheckHandler extends Handler
{
  final SettingActivity activity;
  
  VersionCheckHandler(SettingActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void handleMessage(Message msg)
  {
	// Ignores message.what; the payload must be a List.
	activity.versionLines = ((List)msg.obj);
    // versionLines has to be set before this call reads it.
    SettingActivity.checkVersionUpdate(activity);
    super.handleMessage(msg);
  }
}

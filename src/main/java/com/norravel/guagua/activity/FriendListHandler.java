package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Receives the fetched version lines and starts the update check.
 */
final class FriendListHandler extends Handler
{
  final SettingActivity activity;
  
  FriendListHandler(SettingActivity activity)
  {
	  this.activity = activity;
  }
  
  public final void handleMessage(Message paramMessage)
  {
	// Ignores message.what; the payload must be a List.
	activity.versinlist = ((List)paramMessage.obj);
    // versinlist has to be set before this call reads it.
    SettingActivity.checkVersionUpdate(activity);
    super.handleMessage(paramMessage);
  }
}

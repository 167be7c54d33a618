/*
 * On result code 3 it reloads the thread list on the UI thread through RefreshTask; other codes
 * are ignored.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultListener;

final class ConversationRefreshListener implements ResultListener {

  final ConversationActivity activity;

  ConversationRefreshListener(ConversationActivity conversationActivity) {
    activity = conversationActivity;
  }

  @Override
  public final void onResult(int code) {
    if (code == 3) {
      activity.runOnUiThread(new RefreshTask(this));
    }
  }
}

/*
 * On result code 3 it redraws the conversation list on the UI thread through ReloadTask, without
 * fetching threads again; other codes are ignored.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultListener;

final class ConversationReloadListener implements ResultListener {

  final ConversationActivity activity;

  ConversationReloadListener(ConversationActivity conversationActivity) {
    activity = conversationActivity;
  }

  @Override
  public final void onResult(int code) {
    if (code == 3) {
      activity.runOnUiThread(new ReloadTask(this));
    }
  }
}

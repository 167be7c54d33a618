/*
 * Runs on the UI thread: closes the delete progress dialog if one is showing, then fetches the
 * threads again and hands them to the adapter, which redraws.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ConversationManager;

final class RefreshTask implements Runnable {

  final ConversationRefreshListener listener;

  RefreshTask(ConversationRefreshListener conversationRefreshListener) {
    listener = conversationRefreshListener;
  }

  public final void run() {
    if(listener.activity.progressDialog != null && listener.activity.progressDialog.isShowing())
      listener.activity.progressDialog.cancel();
    listener.activity.adapter.setConversations(ConversationManager.getInstance().getThreads());
  }
}

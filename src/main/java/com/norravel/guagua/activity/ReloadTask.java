/*
 * Runs on the UI thread and only redraws the adapter's current list, without fetching threads.
 */
package com.norravel.guagua.activity;

final class ReloadTask implements Runnable {

  final ConversationReloadListener listener;

  ReloadTask(ConversationReloadListener conversationReloadListener) {
    listener = conversationReloadListener;
  }

  public final void run() {
    listener.activity.adapter.refresh();
  }
}

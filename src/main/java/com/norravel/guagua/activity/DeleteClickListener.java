/*
 * Dialog click handler for one conversation row: choice 0 deletes the thread at the stored
 * position through the activity's adapter, and any other choice does nothing.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class DeleteClickListener implements DialogInterface.OnClickListener {
  final ConversationActivity activity;
  private final int position;

  DeleteClickListener(ConversationActivity conversationActivity, int position) {
    activity = conversationActivity;
    this.position = position;
  }

  public final void onClick(DialogInterface dialog, int which) {
    switch (which) {
    default:
      break;

    case 0:
      activity.adapter.deleteAt(position);
      break;
    }
  }
}

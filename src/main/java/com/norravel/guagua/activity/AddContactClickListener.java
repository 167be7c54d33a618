/*
 * Handles taps on a conversation row's add-contact icon. Outside edit mode it opens the system
 * contact editor with the row's recipients prefilled as the phone number.
 */
package com.norravel.guagua.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norravel.guagua.tool.Conversation;

final class AddContactClickListener implements android.view.View.OnClickListener {
  final ConversationAdapter adapter;
  private int position;
  private ConversationViewHolder holder;

  public AddContactClickListener(ConversationAdapter conversationAdapter) {
    position = -1;
    holder = null;
    adapter = conversationAdapter;
  }

  /**
   * getView calls this on every bind, so a recycled row's listener points at the row's current
   * index.
   */
  public final void bind(ConversationViewHolder viewHolder, int index) {
    position = index;
    holder = viewHolder;
  }

  public final void onClick(View v) {
    if (v.getId() == R.id.addContact && !adapter.isEditMode()) {
      Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
      intent.putExtra("phone", ((Conversation) adapter.conversations.get(position)).getRecipientsString());
      adapter.activity.startActivity(intent);
    }
  }
}

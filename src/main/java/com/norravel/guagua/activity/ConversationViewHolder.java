/*
 * Caches one conversation row's views and owns the row's AddContactClickListener. The listener is
 * created with the adapter here and rebound to the row's index each time getView draws the row.
 */
package com.norravel.guagua.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class ConversationViewHolder {
  final ConversationAdapter adapter;
  ImageView head;
  ImageView friendFlag;
  ImageView addContact;
  TextView name;
  TextView phoneCode;
  TextView count;
  TextView messages;
  TextView lastTime;
  ImageButton checkBox;
  AddContactClickListener clickListener;

  ConversationViewHolder(ConversationAdapter conversationAdapter) {
    adapter = conversationAdapter;
    clickListener = new AddContactClickListener(conversationAdapter);
  }
}

/*
 * Caches the views of one contact row so ContactsAdapter can reuse an inflated row through its tag
 * instead of looking up each view again.
 */
package com.norravel.guagua.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {

  final ContactsAdapter adapter;
  ImageView head;
  ImageView friendFlag;
  TextView name;
  TextView phoneCode;
  ImageButton checkBox;
  TextView phoneCodeType;

  ContactViewHolder(ContactsAdapter contactsAdapter) {
    this.adapter = contactsAdapter;
  }
}

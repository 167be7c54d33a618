/*
 * Holds the label and value text views of one ContactSuggestAdapter row for reuse.
 */
package com.norravel.guagua.activity;

import android.widget.TextView;

final class ItemViewHolder
{
  TextView label;
  TextView value;
  final ContactSuggestAdapter outer;
  
  ItemViewHolder(ContactSuggestAdapter adapter)
  {
    this.outer = adapter;
  }
}

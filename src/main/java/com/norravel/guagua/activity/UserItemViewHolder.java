/*
 * Holds the name view of one UserManagerAdapter row for reuse.
 */
package com.norravel.guagua.activity;

import android.widget.TextView;

final class UserItemViewHolder
{
  TextView nameView;
  final UserManagerAdapter outer;
  
  UserItemViewHolder(UserManagerAdapter adapter)
  {
    this.outer = adapter;
  }
}

/*
 * Keeps one skin row's icon, name and installed-mark views so SkinAdapter can rebind recycled
 * rows.
 */
package com.norravel.guagua.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class SkinViewHolder
{
  public ImageView icon;
  public TextView name;
  public ImageView installedMark;
  final SkinAdapter adapter;
  
  SkinViewHolder(SkinAdapter adapter)
  {
     this.adapter = adapter;
  }
}

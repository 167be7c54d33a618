/*
 * Lists three built-in skins, each with an icon and a name, and marks the one whose position
 * equals the saved skin selection. Rows reuse a SkinViewHolder kept in the view tag. Building the
 * adapter also sets the static skinCount for other code.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.SkinInfo;

import java.util.ArrayList;
import java.util.List;

public final class SkinAdapter extends BaseAdapter
{
  /**
   * Static, so it holds the size of the adapter built last; it stays 0 until one is constructed.
   */
  public static int skinCount;
  private Activity activity;
  private LayoutInflater inflater;
  private List skins = new ArrayList();
  /**
   * Key strings for the second and third skins; the first skin uses a literal.
   */
  private final String defaultSkinIName  = "defaultSkinI";
  private final String defaultSkinIIName = "defaultSkinII";
  
  public SkinAdapter(Activity activity)
  {
    this.inflater = LayoutInflater.from(activity);
    this.activity = activity;
    // Order matters: the saved selection index refers to list position, so reordering these
    // changes which skin appears selected.
    this.skins.add(new SkinInfo("defaultSkin", BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.default_skin), this.activity.getString(R.string.defaultSkinName)));
    this.skins.add(new SkinInfo(defaultSkinIName, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.default_skin_i), this.activity.getString(R.string.defaultSkinNameI)));
    this.skins.add(new SkinInfo(defaultSkinIIName, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.default_skin_ii), this.activity.getString(R.string.defaultSkinNameII)));
    skinCount = this.skins.size();
  }
  
  public final int getCount()
  {
    return this.skins.size();
  }
  
  public final Object getItem(int position)
  {
    return this.skins.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    SkinViewHolder holder;
    SkinInfo skinInfo = (SkinInfo) getItem(position);
    // A null entry is returned as a null view.
    if (skinInfo == null) {
      return null;
    }
    // Views are looked up only on first inflation; recycled rows take the holder from the tag.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.skin_list, null);
      holder = new SkinViewHolder(this);
      holder.icon = ((ImageView)convertView.findViewById(R.id.skin_icon));
      holder.name = ((TextView)convertView.findViewById(R.id.skin_name));
      holder.installedMark = ((ImageView)convertView.findViewById(R.id.is_install));
      convertView.setTag(holder);
    }
    else
    {
      holder = (SkinViewHolder)convertView.getTag();
    }
    holder.icon.setImageBitmap(skinInfo.getIcon());
    holder.name.setText(skinInfo.getName());
    // Only the selected position shows the mark.
    holder.installedMark.setVisibility( PreferencesStore.getSkinSelectItem() == position? View.VISIBLE : View.GONE);
    return convertView;
  }
}

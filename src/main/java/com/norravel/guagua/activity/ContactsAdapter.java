/*
 * Feeds the contact list to a list view and keeps each contact's checked flag. The list comes from
 * ContactManager, as all contacts or only friends, and a parallel names list holds each contact's
 * pinyin in the same order. Selection methods flip or set the flags, report the checked count
 * through the handler and redraw. getView renders one row using the shared friend icons and the
 * current skin.
 */
package com.norravel.guagua.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.PreferencesStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over the contact list. A contact's checked flag is its checkbox state, and every
 * selection change reports the checked count to the handler as message 8.
 */
public final class ContactsAdapter extends BaseAdapter {

  /**
   * May be null; getCount then reports 0 and the lookups return -1 or null.
   */
  protected List contacts;
  /**
   * Pinyin of each contact at the same index as in contacts, rebuilt by buildNames.
   */
  protected List names;

  private Handler handler;
  protected LayoutInflater inflater;
  /**
   * Both icons are decoded once and shared by every row: friendIcon marks an active friend,
   * offlineFriendIcon an inactive one.
   */
  protected Bitmap friendIcon;
  protected Bitmap offlineFriendIcon;

  public ContactsAdapter(Handler handler) {
    this.handler = handler;
    this.inflater = LayoutInflater.from(AppContext.getContext());
    this.friendIcon = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.isfriend);
    this.offlineFriendIcon = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.isfriend_unline);
    this.contacts = ContactManager.getInstance().getContacts();
    buildNames();
  }

  /**
   * Replaces names with a fresh list, which stays empty rather than null when there are no
   * contacts.
   */
  private void buildNames() {
    names = new ArrayList();
    if (contacts != null) {
      Iterator iter = contacts.iterator();
      while (iter.hasNext()) {
        Contact c =  (Contact) iter.next();
        names.add(c.getPinyin());
      }
    }
  }


  /**
   * Returns the first index whose pinyin starts with key, or -1 if none matches or there is no
   * list. Only the first character is compared, ignoring case, so key "z" matches "zhang" and
   * "Zoe", and a two-letter key never matches.
   */
  public final int indexOfInitial(String key) {
    if (contacts != null) {
      for (int i = 0; i < contacts.size(); i++) {
        if (contacts != null) {
          Contact c = (Contact) contacts.get(i);
          if (c.getPinyin().substring(0,1).equalsIgnoreCase(key)) {
            return i;
          }
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * Collects checked contacts in list order, so an empty result means none are checked; null comes
   * back only when there is no contact list.
   */
  public final List getSelected() {
    if (contacts != null) {
      List selected = new ArrayList();
      Iterator iter = contacts.iterator();
      while (iter.hasNext()) {
        Contact c = (Contact) iter.next();
        if (c.isChecked()) {
          selected.add(c);
        }
      }
      return selected;
    }
    return null;
  }

  /**
   * Index -1 inverts every contact's flag, and any other index below the size inverts that one
   * contact. An index at or past the size does nothing and sends no count. For example, with 3
   * contacts, toggling index 1 twice leaves it as it started.
   */
  public final void toggleSelection(int idx) {
    if (idx < contacts.size()) {
      if (idx == -1) {
        Iterator iter = contacts.iterator();
        while (iter.hasNext()) {
          Contact c = (Contact) iter.next();
          c.setChecked(!c.isChecked());
        }
      } else {
        Contact c = (Contact) contacts.get(idx);
        c.setChecked(!c.isChecked());
      }
      // Recounts every checked contact rather than adjusting by one, since -1 may change many
      // flags at once.
      updateSelectedCount();
      notifyDataSetChanged();
    }
  }

  public final void setContacts(List contactsList) {
    contacts = contactsList;
    notifyDataSetChanged();
  }

  /**
   * true loads all contacts and false only friends. The count is resent because the new list may
   * carry different checked flags, and names is rebuilt to match the new order.
   */
  public final void reloadContacts(boolean allContacts) {
    this.contacts = allContacts ? ContactManager.getInstance().getContacts() : ContactManager.getInstance().getFriends();
    notifyDataSetChanged();
    updateSelectedCount();
    buildNames();
  }

  /**
   * Exact match of the whole number string; returns the first matching index or -1.
   */
  public final int indexOfPhone(String phone) {
    if (contacts != null) {
      for (int i = 0; i < contacts.size(); i++) {
        Contact c = (Contact) contacts.get(i);
        if (phone.equals(c.getNumber())) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public final int getCount() {
    // A null list shows as empty instead of failing.
    return contacts == null ? 0 : contacts.size();
  }

  public final Object getItem(int idx) {
    return contacts.get(idx);
  }

  public final long getItemId(int idx) {
    return idx;
  }

  /**
   * Sends the full size as the count, since every contact is now checked.
   */
  public final void selectAll() {
    Iterator iter = contacts.iterator();
    while (iter.hasNext()) {
      Contact c =  (Contact) iter.next();
      c.setChecked(true);
    }
    handler.sendMessage(handler.obtainMessage(8, contacts.size()));
    notifyDataSetChanged();
  }

  public final void deselectAll() {
    if (contacts != null) {
      Iterator iter = contacts.iterator();
      while (iter.hasNext()) {
        Contact c =  (Contact) iter.next();
        c.setChecked(false);
      }
      // A count of 0 makes the handler show the plain confirm text.
      handler.sendMessage(handler.obtainMessage(8, 0));
      notifyDataSetChanged();
    }
  }

  /**
   * Sends message 8 with the number of checked contacts; for example, 2 checked of 5 sends 2.
   */
  public final void updateSelectedCount() {
    int selectedCount = 0;
    Iterator iter = contacts.iterator();
    while (iter.hasNext()) {
      Contact contact = (Contact) iter.next();
      if (contact.isChecked()) {
        selectedCount++;
      }
    }
    handler.sendMessage(handler.obtainMessage(8, selectedCount));
  }

  /**
   * Reuses the tagged holder when a row is passed back, otherwise inflates contacts_all_list and
   * caches its views. A null contact at the position yields no view.
   */
  public final View getView(int position, View view, ViewGroup parent) {
    ContactViewHolder viewHolder;
    Contact c = (Contact) contacts.get(position);
    if (c == null) {
      return null;
    }
    if (view == null) {
      view = inflater.inflate(R.layout.contacts_all_list, null);
      viewHolder = new ContactViewHolder(this);
      viewHolder.head = (ImageView) view.findViewById(R.id.contacts_head);
      viewHolder.friendFlag = (ImageView) view.findViewById(R.id.contacts_isFriend);
      viewHolder.name = (TextView) view.findViewById(R.id.contact_name);
      viewHolder.phoneCode = (TextView) view.findViewById(R.id.contact_phoneCode);
      viewHolder.checkBox = (ImageButton) view.findViewById(R.id.checkBox1);
      viewHolder.phoneCodeType = (TextView) view.findViewById(R.id.contact_phoneCode_type);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ContactViewHolder) view.getTag();
    }
    // Friends show the flag, with the online icon when active and the offline icon otherwise.
    // Non-friends hide the flag but keep its space.
    if (c.isFriend()) { // guagua friend
      viewHolder.friendFlag.setVisibility(View.VISIBLE);
      if (c.isActive()) 
        viewHolder.friendFlag.setImageBitmap(friendIcon);
      else
        viewHolder.friendFlag.setImageBitmap(offlineFriendIcon);
    } else
      viewHolder.friendFlag.setVisibility(View.INVISIBLE); 
    viewHolder.name.setText(c.getName());
    viewHolder.phoneCodeType.setText(c.getLabel());
    viewHolder.phoneCode.setText(c.getNumber());
    viewHolder.checkBox.setBackgroundResource(c.isChecked() ? R.drawable.checked1 : R.drawable.checked2);
    int skin = PreferencesStore.getSkinSelectItem();
    // Skin 0 and 1 have their own head frame and default head. Any other value uses the third set.
    // A contact's photo then replaces the default head.
    switch(skin){
    case 0:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame);
      viewHolder.head.setImageResource(R.drawable.default_head_img);
      break;
    case 1:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame_i);
      viewHolder.head.setImageResource(R.drawable.default_head_img_i);
      break;
    default:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame_ii);
      viewHolder.head.setImageResource(R.drawable.default_head_img_ii);
      break;
    }
    if (c.getPhoto() != null) viewHolder.head.setImageBitmap(c.getPhoto());
    return view;
  }
}

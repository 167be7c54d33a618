/*
 * Backs the conversation list. It holds the thread list from ConversationManager, an edit mode in
 * which rows show checkboxes, and each conversation's selected flag. Selection methods change the
 * flags and redraw, and toggleSelection also enables or disables the activity's delete menu.
 * Deleting sends message 0 to the activity's handler and hands thread ids to ConversationManager.
 * getView renders a group or single chat row, looking up a single recipient in ContactManager for
 * name, friend flag and photo.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.SmileyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConversationAdapter extends BaseAdapter {

  /**
   * AddContactClickListener reads this to start the contact editor; this adapter uses it for
   * strings, the handler and the delete menu.
   */
  final ConversationActivity activity;
  /**
   * AddContactClickListener also reads this directly to find a row's recipients by index.
   */
  List conversations;
  private final Context context;
  private final LayoutInflater inflater;
  /**
   * setEditMode is the path that also clears selections when leaving edit mode.
   */
  boolean editMode;
  /**
   * Decoded once and shared by all rows; each row shows defaultHead before the skin and photo
   * apply.
   */
  private final Bitmap defaultHead;
  private final Bitmap friendIcon;
  private final Bitmap offlineFriendIcon;

  public ConversationAdapter(ConversationActivity conversationActivity, Context context) {
	  super();
    this.activity = conversationActivity;
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    defaultHead = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_head_img);
    friendIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.isfriend);
    offlineFriendIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.isfriend_unline);
    conversations = ConversationManager.getInstance().getThreads();
    editMode = false;
  }

  /**
   * Gathers the thread ids of selected conversations. With none selected, nothing is deleted and
   * no message is sent.
   */
  public final void deleteSelected() {
    List deleteThreadIds = new ArrayList();
    Conversation conversation;
    for (Iterator iter = conversations.iterator(); iter.hasNext();) {
     conversation  = (Conversation)iter.next();
     if (conversation.isSelected())
        deleteThreadIds.add(Integer.valueOf(conversation.getThreadId()));
    }

    if (deleteThreadIds.size() > 0) {
      ConversationManager.getInstance().deleteThreads(deleteThreadIds);
      // Message 0 makes ConversationHandler show the deleting progress dialog.
      Message msg = activity.handler.obtainMessage(0);
      activity.handler.sendMessage(msg);
    }
  }

  /**
   * Deletes one thread by row index. The id list always holds one entry here, so the message is
   * always sent, and it goes out before the delete call rather than after it as in deleteSelected.
   */
  public final void deleteAt(int idx) {
    Conversation conversation = (Conversation)conversations.get(idx);
    ArrayList ids = new ArrayList();
    ids.add(Integer.valueOf(conversation.getThreadId()));
    if (ids.size() > 0) {
      Message msg = activity.handler.obtainMessage(0);
      activity.handler.sendMessage(msg);
      ConversationManager.getInstance().deleteThreads(ids);
    }
  }

  public final void setConversations(List conv) {
    conversations = conv;
    notifyDataSetChanged();
  }

  /**
   * Leaving edit mode clears every selection so the next edit session starts empty; entering it
   * keeps the current flags.
   */
  public final void setEditMode(boolean editable) {
    editMode = editable;
    if (!editMode) {
      Iterator iter = conversations.iterator();
      while (iter.hasNext()) {
        Conversation c = (Conversation) iter.next();
        c.setSelected(false);
      }
    }
    notifyDataSetChanged();
  }

  public final void clearSelection() {
    Iterator iter = conversations.iterator();
    while (iter.hasNext()) {
      Conversation conversation = (Conversation) iter.next();
      conversation.setSelected(false);
    }
    notifyDataSetChanged();
  }


  /**
   * Index -1 inverts every flag, another index below the size inverts one row, and an index at or
   * past the size does nothing.
   */
  public final void toggleSelection(int idx) {
    if (idx < conversations.size()) {
      if (idx == -1) {
        Iterator iter = conversations.iterator();
        while (iter.hasNext()) {
          Conversation conversation = (Conversation)iter.next();
          conversation.setSelected(!conversation.isSelected());
        }
        
      } else {
        Conversation conversation = (Conversation) conversations.get(idx);
        conversation.setSelected(!conversation.isSelected());
      }
      notifyDataSetChanged();
      // The first selected row found enables the delete menu buttons and stops the scan. If none
      // is selected, each pass leaves them disabled, and an empty list leaves them unchanged.
      Iterator iter = conversations.iterator();
      //check select conversation.
      Conversation c;
      while (iter.hasNext()) {
    	  c = (Conversation) iter.next();
	      if (c.isSelected()) {
	        activity.deleteMenu.setButtonsEnabled(true);
	        break;
	      }
	      else {
	    	 activity.deleteMenu.setButtonsEnabled(false);  
	      }
      }
    }
  }

  public final void selectAll() {
    Iterator iter = conversations.iterator();
    while (iter.hasNext()) {
      Conversation conversation = (Conversation)iter.next();
      conversation.setSelected(true);
    }
    notifyDataSetChanged();
  }

  public final boolean isEditMode() {
    return editMode;
  }

  public final void refresh() {
    notifyDataSetChanged();
  }

  /**
   * Returns each selected conversation's recipients string in list order; the list is empty, not
   * null, when nothing is selected.
   */
  public final List getSelectedPhones() {
    List phones = new ArrayList();
    Iterator iter = conversations.iterator();
    while (iter.hasNext()) {
      Conversation conversation = (Conversation) iter.next();
      if (conversation.isSelected()) {
        phones.add(conversation.getRecipientsString());
      }
    }

    return phones;
  }

  public final int getCount() {
    return conversations.size();
  }

  public final Object getItem(int idx) {
    return conversations.get(idx);
  }

  public final long getItemId(int idx) {
    return idx;
  }

  /**
   * Reuses the row's tagged holder, or inflates conversation_list and wires the add-contact icon
   * to the holder's listener once.
   */
  public final View getView(int index, View view, ViewGroup parent) {
    ConversationViewHolder viewHolder;
    if (view == null) {
      viewHolder = new ConversationViewHolder(this);
      view = inflater.inflate(R.layout.conversation_list, null);
      viewHolder.head = (ImageView) view.findViewById(R.id.head);
      viewHolder.friendFlag = (ImageView) view.findViewById(R.id.isFriend);
      viewHolder.addContact = (ImageView) view.findViewById(R.id.addContact);
      viewHolder.name = (TextView) view.findViewById(R.id.name);
      viewHolder.phoneCode = (TextView) view.findViewById(R.id.phoneCode);
      viewHolder.count = (TextView) view.findViewById(R.id.count);
      viewHolder.messages = (TextView) view.findViewById(R.id.messages);
      viewHolder.lastTime = (TextView) view.findViewById(R.id.last_datetime);
      viewHolder.checkBox = (ImageButton) view.findViewById(R.id.conversation_checkBox);
      viewHolder.addContact.setOnClickListener(viewHolder.clickListener);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ConversationViewHolder) view.getTag();
    }
    // Rebinding on every call keeps the listener pointing at this index even when the row is
    // recycled.
    viewHolder.clickListener.bind(viewHolder, index);
    Conversation c = (Conversation) conversations.get(index);
    // Shows unread over total; for example, 2 unread of 7 messages reads (2/7).
    viewHolder.count.setText((new StringBuilder()).append("(").append(c.getUnreadCount()).append("/").append(c.getMessageCount()).append(")").toString());
    viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
    // The checkbox background is only updated in edit mode, since the checkbox is hidden
    // otherwise.
    if (editMode) viewHolder.checkBox.setBackgroundResource(c.isSelected() ? R.drawable.checked1 : R.drawable.checked2);
    viewHolder.head.setImageBitmap(defaultHead);
    List recipients = c.getRecipients();
    Contact contact = null;
    // More than one recipient means a group chat: the name is a fixed label, both icons are hidden
    // and the number line shows the first recipient and the count. contact stays null, so no photo
    // is used.
    if (recipients.size() > 1) {
    	//is group chat
    	viewHolder.name.setText(R.string.multi_chat);
    	viewHolder.friendFlag.setVisibility(View.INVISIBLE);
    	viewHolder.addContact.setVisibility(View.INVISIBLE);
    	viewHolder.phoneCode.setText(String.format(activity.getString(R.string.multi_chat_num), recipients.get(0) ,recipients.size()));
    } else {
    	//is normal chat
	    String recipient = c.getRecipientsString();
	    viewHolder.phoneCode.setText(recipient);
	    // Unknown numbers show the activity's unknown name and the add-contact icon; known numbers
	    // hide that icon.
	    contact = ContactManager.getInstance().findContact(recipient);
	    viewHolder.name.setText(contact == null ? activity.unknownName : contact.getName());
	    
	    viewHolder.addContact.setVisibility(contact == null ? View.VISIBLE : View.INVISIBLE );
	    viewHolder.friendFlag.setVisibility(contact != null && contact.isFriend() ? View.VISIBLE : View.INVISIBLE);
	    if (contact != null) {
	      if (contact.isFriend()) {
	        if (contact.isActive()) viewHolder.friendFlag.setImageBitmap(friendIcon);
	        else viewHolder.friendFlag.setImageBitmap(offlineFriendIcon);
	      }
	    } 
    }
    String snippet = c.getSnippet();
    // A snippet holding a gif reference is replaced by a label built from the gif's name.
    if (ShareHelper.indexOfGif(snippet)!= -1 ) {
    	snippet = String.format(activity.getString(R.string.gif_stirng), ShareHelper.getGifName(snippet));
    }
    // Text from the title marker onward becomes the attachment label. The character just before
    // the marker is dropped too, e.g. a marker at 10 keeps characters 0 to 8; at 0 nothing is kept.
    int titleIndex = snippet.indexOf(activity.getString(R.string.httpContentTitle));
    if (-1 != titleIndex ) {
    	snippet = snippet.substring(0 , Math.max(titleIndex - 1, 0)) + activity.getString(R.string.app_attach); 
    }
    // Smiley replacement runs last, on the already rewritten snippet.
    viewHolder.messages.setText(SmileyManager.getInstance().replaceSmileys(snippet));
    // Dates from another year show the full year, today's show only hours and minutes, and other
    // days of this year show month, day and time.
    java.util.Date date = new java.util.Date(c.getDate());
    // Date.getYear, getMonth and getDate use the default time zone, so the today check follows the
    // device's local calendar.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    java.util.Date now = new java.util.Date();
    if (now.getYear() != date.getYear()) {
      viewHolder.lastTime.setText(format.format(date));
    } else {
      if (now.getMonth() == date.getMonth() && now.getDate() == date.getDate()) format.applyPattern("HH:mm");
      else format.applyPattern("MM-dd HH:mm");
      viewHolder.lastTime.setText(format.format(date));
    }
    int skin = PreferencesStore.getSkinSelectItem();
    // Skins 0 to 2 set the head frame and their default head. Any other value keeps the head set
    // above. A contact's photo then replaces the default head.
    switch(skin){
    case 0:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame);
      viewHolder.head.setImageResource(R.drawable.default_head_img);
      break;
    case 1:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame_i);
      viewHolder.head.setImageResource(R.drawable.default_head_img_i);
      break;
    case 2:
      viewHolder.head.setBackgroundResource(R.drawable.head_frame_ii);
      viewHolder.head.setImageResource(R.drawable.default_head_img_ii);
      break;
    }
    // Only a known single-chat contact with a photo replaces the default or skin head image.
    if (contact != null && contact.getPhoto() != null) viewHolder.head.setImageBitmap(contact.getPhoto());
    return view;
  }
}

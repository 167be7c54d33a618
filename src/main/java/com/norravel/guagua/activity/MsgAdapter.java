/*
 * Feeds a ListView with the SMS records of one conversation, using a left layout for records of
 * message type 1 and a right layout for the rest. Row contents come from each record plus two
 * shared maps. transfers holds attachment progress from TransferHandler, and audioStates holds
 * playback state from AudioHandler; both handlers call notifyDataSetChanged so getView re-reads
 * them. Selection is the flagged bit on each record, and changes are reported to the owner's
 * handler with code 13.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norravel.guagua.attach.Attachment;
import com.norravel.guagua.gifview.GifFrameIds;
import com.norravel.guagua.gifview.GifView;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;
import com.norravel.guagua.tool.Conversation;
import com.norravel.guagua.tool.ConversationManager;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.SmileyParser;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.StatusHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户与关注对象的消息列表。
 */
final class MsgAdapter extends BaseAdapter {
	/**
	 * Raw list of SmsRecord. loadMessages sets it before any other call, and it is never null
	 * afterwards.
	 */
	List items = null;
	private int lastPosition = -1;
	private int lastViewType = -1;
	private long lastItemId = -1;
	Activity activity = null;
	/**
	 * Maps a message id (Integer) to its TransferProgress. TransferHandler adds entries, and
	 * getView removes an entry once its transfer is done.
	 */
	final HashMap transfers = new HashMap();
	private ListView listView = null;
	private final StatusHandler transferListener = new TransferHandler(this);
	/**
	 * Maps a message id (Integer) to its AudioPlayer. AudioHandler adds entries, and getView reads
	 * them to choose the play or pause icon.
	 */
	final HashMap audioStates = new HashMap();
	private final Handler audioHandler = new AudioHandler(this);
	private final LayoutInflater inflater;
	private final int threadId;
	private final Bitmap defaultHead;
	private final Bitmap filePlaceholder;
	private boolean selectionMode;
	/**
	 * Owner's handler. It receives code 13 from toggleSelect and code 1 from deleteSelected.
	 */
	private Handler handler;

	public MsgAdapter(Activity activity, ListView listView, int threadId, Handler handler) {
		this.activity = activity;
		this.listView = listView;
		this.threadId = threadId;
		this.handler = handler;
		inflater = LayoutInflater.from(activity);
		defaultHead = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_head_img);
		filePlaceholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.filemanager_menu_palse);
		selectionMode = false;
		loadMessages(this.threadId);
	}

	/**
	 * Marks the conversation read only when the running task's top activity is MsgActivity, so
	 * loading while another screen is in front leaves its unread state alone. A missing
	 * conversation gives an empty list, which keeps items non-null.
	 */
	private void loadMessages(int conversationId) {
		Conversation conversation = ConversationManager.getInstance().getConversation(conversationId);
		ActivityManager am = ((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		String className = taskList.get(0).topActivity.getShortClassName();
		if(className.equals(".MsgActivity")){
			if (conversation != null)
			conversation.markAsRead();
		}
		
		if (conversation != null) {
			items = conversation.getMessages();
		} else {
			items = new ArrayList();
		}
	}

	public final StatusHandler getTransferListener() {
		return transferListener;
	}

	/**
	 * An id of -1 toggles every record; any other id below the list size toggles that one. The
	 * loop then sends 13 with -1 for each unflagged record it passes, and stops after sending 0 at
	 * the first flagged one, so the last message gives the outcome. Example: flags [off, off, on]
	 * send -1, -1, 0, and an empty list sends nothing.
	 */
	public final void toggleSelect(int id) {
		if (id < items.size()) {
			if(id==-1) {
				Iterator itor = items.iterator();
				while (itor.hasNext()) {
					SmsRecord message = (SmsRecord) itor.next();
					message.setFlagged(!message.isFlagged());
				}
			} else {
				SmsRecord message = (SmsRecord) items.get(id);
				message.setFlagged(!message.isFlagged());
			}
			notifyDataSetChanged();
			Iterator itor = items.iterator();
			while (itor.hasNext()) {
				SmsRecord message = (SmsRecord) itor.next();
				if(message.isFlagged()) {
					// at least one is selected
					Message msg = handler.obtainMessage(13, Integer.valueOf(0));
					handler.sendMessage(msg);
					break;
				} else {
					Message msg = handler.obtainMessage(13, Integer.valueOf(-1));
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Leaving selection mode clears every flag, so the next entry starts with nothing selected.
	 * Entering it keeps existing flags.
	 */
	public final void setSelectionMode(boolean enabled) {
		selectionMode = enabled;
		if(selectionMode == false) {
			Iterator itor = items.iterator();
			while (itor.hasNext()) {
				SmsRecord message = (SmsRecord) itor.next();
				message.setFlagged(false);
			}
		}
		notifyDataSetChanged();
	}

	public final Handler getAudioHandler() {
		return audioHandler;
	}

	/**
	 * Reloads from the conversation so new records appear, then selects the last row. With an
	 * empty list the selection index is -1.
	 */
	public final void scrollToBottom() {
		loadMessages(threadId);
		notifyDataSetChanged();
		listView.setSelection(items.size()-1);
	}

	public final boolean isSelectionMode() {
		return selectionMode;
	}
	
	public final void selectAll(){
		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			SmsRecord message = (SmsRecord) itor.next();
			message.setFlagged(true);
		}
		notifyDataSetChanged();
	}
	
	public final void deselectAll(){
		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			SmsRecord message = (SmsRecord) itor.next();
			message.setFlagged(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flagged records are gathered into a separate list and handed to the conversation in one
	 * call. Code 1 goes to the handler first, and nothing is sent or removed when nothing is
	 * flagged or the conversation is gone.
	 */
	public final void deleteSelected() {
		List selectedItems = new ArrayList();
		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			SmsRecord message = (SmsRecord) itor.next();
			if(message.isFlagged()) {
				selectedItems.add(message);
			}
		}
		Conversation conversation = ConversationManager.getInstance().getConversation(threadId);
		if(conversation!=null&&selectedItems.size()>0){
			handler.sendMessage(handler.obtainMessage(1));
			conversation.removeMessages(selectedItems);
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	/**
	 * The id is the position, so a row's id changes when rows before it are added or removed.
	 */
	@Override
	public final long getItemId(int i) {
		return i;
	}

	/**
	 * Type 0 (left layout, with a cancel button) is for records of message type 1, and every other
	 * record gets 1 (right layout). getViewTypeCount must stay 2 for this mapping, so recycled
	 * views are only reused for rows of the same type.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((SmsRecord) items.get(position)).getMessageType() == 1 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		SmsRecord message = (SmsRecord) items.get(position);
		int viewType = getItemViewType(position);
		ViewHolder viewHolder;
		// A fresh row inflates the layout for its type and caches its children in a ViewHolder
		// stored as the tag. Only left rows get cancelButton, so it stays null on right rows.
		if (view == null) {
			viewHolder = new ViewHolder(this);
			if (viewType == 0) {
				view = inflater.inflate(R.layout.left, null);
				viewHolder.cancelButton = (Button) view.findViewById(R.id.receive_cancel_button);
				viewHolder.cancelButton.setOnClickListener(viewHolder.clickListener);
			} else {
				view = inflater.inflate(R.layout.right, null);
			}
			viewHolder.bubbleLayout=(LinearLayout) view.findViewById(R.id.pupowindows);
			viewHolder.fileLayout = (LinearLayout) view.findViewById(R.id.file_layout);
			viewHolder.fileIcon = (ImageView) view.findViewById(R.id.file_ico);
			viewHolder.messageBody = (TextView) view.findViewById(R.id.msg_body);
			viewHolder.sendTime = (TextView) view.findViewById(R.id.message_sentime);
			viewHolder.fileSize = (TextView) view.findViewById(R.id.file_data);
			viewHolder.fileName = (TextView) view.findViewById(R.id.file_name);
			viewHolder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
			viewHolder.previewImage = (ImageView) view.findViewById(R.id.gifview_preview);
			viewHolder.gifView = (GifView) view.findViewById(R.id.gifview);
			viewHolder.checkBox.setOnClickListener(viewHolder.clickListener);
			viewHolder.fileIcon.setOnClickListener(viewHolder.clickListener);
			viewHolder.gifView.setOnClickListener(viewHolder.clickListener);
			viewHolder.previewImage.setOnClickListener(viewHolder.clickListener);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		// Skins 0 and 1 have their own backgrounds, and any other value uses the third set.
		// cancelButton is touched only for left rows, where it exists.
		int skinType=PreferencesStore.getSkinSelectItem();
		boolean isleft=getItemViewType(position) == 0;
		if(skinType==0){
			if(isleft){
				viewHolder.cancelButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_in_circle_brown_normal);
			}
			else{
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_out_circle_pressed);
			}
		}
		else if(skinType==1){
			if(isleft){
				viewHolder.cancelButton.setBackgroundResource(R.drawable.button_btn_bg_normal_i);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_in_circle_brown_normal_i);
			}
			else{
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_out_circle_pressed_i);
			}
		}
		else{
			if(isleft){
				viewHolder.cancelButton.setBackgroundResource(R.drawable.button_btn_bg_normal_ii);
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_in_circle_brown_normal_ii);
			}
			else{
				viewHolder.bubbleLayout.setBackgroundResource(R.drawable.button_bg_out_circle_pressed_ii);
			}
		}
		
		String sentTime = "";
		String senderText;
		// A recycled view carries an older position, so the listener is rebound on every call.
		viewHolder.clickListener.bind(viewHolder, position);
		String num = message.getAddress();
		Contact contact = ContactManager.getInstance().findContact(num);
		viewHolder.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferencesStore.getFontSizeValue());
		String msgBody = message.getBody();
		String myName = PreferencesStore.getPreferenceString("name","");
		
		
		
		// Records of type 1 show the contact's name, or the raw address when no contact matches.
		// Others show the "name" preference, or the msg_name string when it is null or empty.
		if(myName == null || myName.length() <= 0) {
			myName = activity.getString(R.string.msg_name);
		}
		if (message.getMessageType() == 1) {
			String contactName = null;
			if (contact != null) {
				contactName = contact.getName();
			} else {
				contactName = message.getAddress();
			}
			senderText = contactName;
		} else {
			senderText = myName;
		}
		// When the body carries a gif marker, the marker is stripped from the shown text and the
		// GifFrameIds drawable for that index appears as a still preview. The same resource id is
		// stored through setAttachStatus, and the GifView stays hidden in both branches.
		int gifIndex = ShareHelper.getGifIndex(msgBody);
		if (gifIndex != -1) {
			viewHolder.gifView.setVisibility(View.GONE);
			viewHolder.previewImage.setVisibility(View.VISIBLE);
			msgBody = ShareHelper.stripGifTag(msgBody);
			viewHolder.previewImage.setBackgroundResource(GifFrameIds.getFrameResId(gifIndex));
			message.setAttachStatus(GifFrameIds.getFrameResId(gifIndex));
		} else {
			viewHolder.gifView.setVisibility(View.GONE);
			viewHolder.previewImage.setVisibility(View.GONE);
		}
		String str = String.format(activity.getString(R.string.msg_text), senderText, msgBody);
		viewHolder.messageBody.setText(SmileyParser.getInstance().addSmileys(str));
		Attachment attach = message.getAttachment();
		if(attach == null){
			viewHolder.fileLayout.setVisibility(View.GONE);
		} else {
			viewHolder.fileLayout.setVisibility(View.VISIBLE);
			viewHolder.fileIcon.setImageBitmap(attach.getIcon(activity));
			// dataSize holds the file name until the name text is set. It is then reset and reused
			// for the size or status text shown in fileSize.
			String dataSize = attach.getName();
			viewHolder.fileName.setVisibility(View.VISIBLE);
			viewHolder.fileSize.setVisibility(View.VISIBLE);
			// The name and size lines are hidden when the size is 0 or the name is null or empty,
			// though both texts are still set below.
			if (attach.getSize() == 0L || attach.getName() == null || attach.getName().equals("")) {
				viewHolder.fileName.setVisibility(View.GONE);
				viewHolder.fileSize.setVisibility(View.GONE);
			}
			viewHolder.fileName.setText(String.format(activity.getString(R.string.conteact_filename), dataSize));
			dataSize = "";
			// An idle attachment on a type-1 record shows a receive button and disables the icon.
			// The type check guarantees a left row, so cancelButton is not null here.
			if(attach.isIdle() && message.getMessageType() == 1) {
				viewHolder.cancelButton.setVisibility(View.VISIBLE);
				viewHolder.fileIcon.setEnabled(false);
				viewHolder.cancelButton.setText(R.string.receive);
				dataSize = String.format(activity.getString(R.string.newmessage_filesize), Double.valueOf(attach.getSizeKb()));
			}
			// The status checks are separate ifs, so a later match overwrites dataSize and the
			// button state set earlier; the failure text wins when isFailed is true.
			if(attach.isActive()){
				if(viewHolder.cancelButton != null && viewHolder.cancelButton.getVisibility() == View.VISIBLE) {
					viewHolder.cancelButton.setVisibility(View.GONE);
				}
				Integer messageId = new Integer(message.getMessageId());
				// An unfinished transfer shows KB done against the total; for example, 2048 bytes
				// done shows 2.0. A finished transfer is removed from the map, so the next redraw
				// takes the last branch and shows the plain size.
				TransferProgress transfer = (TransferProgress) transfers.get(messageId);
				if(transfer != null && !transfer.isDone()) {
					if(viewHolder.cancelButton != null) {
						viewHolder.cancelButton.setText(R.string.cancel_receive);
					}
					dataSize = String.format(activity.getString(R.string.transferring_attach), Double.valueOf(transfer.transferred / 1024.0D), Double.valueOf(attach.getSizeKb()));
				} else if(transfer != null && transfer.isDone()) {
					transfers.remove(messageId);
					if(viewHolder.cancelButton != null) {
						viewHolder.cancelButton.setVisibility(View.GONE);
						viewHolder.fileIcon.setEnabled(true);
					}
					dataSize = String.format(activity.getString(R.string.newmessage_filesize), Double.valueOf(attach.getSizeKb()));
				} else {
					dataSize = String.format(activity.getString(R.string.newmessage_filesize), Double.valueOf(attach.getSizeKb()));
				}
			}
			if(attach.isPaused()){
				if(viewHolder.cancelButton != null){
					viewHolder.cancelButton.setVisibility(View.GONE);
					viewHolder.fileIcon.setEnabled(true);
				}
				dataSize = String.format(activity.getString(R.string.newmessage_filesize), Double.valueOf(attach.getSizeKb()));
				// A playing player makes getView open the attachment and show the pause icon, and
				// a nonzero position replaces the size text. A stopped player makes it stop the
				// attachment and show the play icon, and with no player the icon is left as set
				// above.
				AudioPlayer player = (AudioPlayer)audioStates.get(new Integer(message.getMessageId()));
				if(player != null) {
					if(player.isPlaying() && player.getPosition() != 0L) {
					    dataSize = "" + player.getPosition();
				    }
					if(player.isPlaying()) {
						attach.open(activity);
						viewHolder.fileIcon.setImageResource(R.drawable.affix_audio_pause);
					} else {
						attach.stop();
						viewHolder.fileIcon.setImageResource(R.drawable.affix_audio_play);
					}
				}
			}
			if(attach.isFailed()) {
				dataSize = activity.getString(R.string.transferring_attach_failed);
				if(viewHolder.cancelButton != null) {
					viewHolder.cancelButton.setVisibility(View.GONE);
					viewHolder.fileIcon.setEnabled(true);
				}
			}
			viewHolder.fileSize.setText(dataSize);
		}
		String feeText = "";
		// Type 2 with status 64, not on protocol 1, shows the sending text instead of a time.
		// Protocol 1 appends a fixed label, and a positive attach index appends fee_free with that
		// number. Otherwise the time is followed by a space and an empty fee text.
		if(message.getMessageType() == 2 && message.getStatus() == 64 && message.getProtocol() != 1) {
			sentTime = activity.getString(R.string.msg_sendding);
		} else if(message.getProtocol() == 1) {
			String protocolStr = "彩信";
			sentTime = ShareHelper.formatTime(message.getTimestamp()) + " " + protocolStr;
		} else if(message.getAttachIndex() > 0) {
			feeText = String.format(activity.getString(R.string.fee_free), Integer.valueOf(message.getAttachIndex()));
			sentTime = ShareHelper.formatTime(message.getTimestamp()) + " " + feeText;
		} else {
			sentTime = ShareHelper.formatTime(message.getTimestamp()) + " " + feeText;
		}
		if(!selectionMode){
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setBackgroundResource(message.isFlagged() ? R.drawable.checked1 : R.drawable.checked2);
		}
		viewHolder.sendTime.setText(sentTime);
		return view;
	}
}

/*
 * Holds the popup's list of PopupMessage items built from intent extras, shows each as name,
 * number and body with smileys, and marks a message read in the SMS provider. The first item comes
 * from the launching intent; PopSmsReceiver appends later ones.
 */
package com.norravel.guagua.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravel.guagua.tool.PopupMessage;
import com.norravel.guagua.tool.SmileyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup's messages: id is the SMS id, name the sender, address the number, body the text and
 * tag the type. Starts with the message of the launching intent.
 */
final class MessageAdapter extends BaseAdapter {
	final PopMsgActivity activity;
	private final List items = new ArrayList();

	MessageAdapter(PopMsgActivity popMsgActivity) {
		activity = popMsgActivity;
		addMessage(activity.getIntent());
	}

	/**
	 * Reads the extras MessageObserver.showPopup puts: id, name, content, addr and type.
	 */
	final void addMessage(Intent intent) {
		// A missing id extra becomes -1 and missing strings become null; nothing is checked before
		// the item is added.
		items.add(new PopupMessage(intent.getIntExtra("id", -1), intent.getStringExtra("name"), intent.getStringExtra("addr"), intent.getStringExtra("content"), intent.getStringExtra("type")));
		notifyDataSetChanged();
	}

	public final void markRead(int position) {
		ContentValues values = new ContentValues();
		// markRead reads the item at position, so for the same row it must run before removeItem.
		// It sets read to 1 only on the row whose _id matches and leaves the list unchanged.
		values.put("read", Integer.valueOf(1));
		activity.getContentResolver().update(Uri.parse("content://sms"), values, "_id = ?", new String[] { String.valueOf(((PopupMessage) items.get(position)).getId()) });
	}

	public final void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		PopupMessage item = (PopupMessage) items.get(position);
		if (view == null) {
			// Recycled rows skip inflation; the three text views are still found and refilled on
			// every call.
			view = LayoutInflater.from(activity).inflate(R.layout.pop_msg_item, null);
		}
		((TextView) view.findViewById(R.id.user_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.user_phone)).setText(item.getAddress());
		((TextView) view.findViewById(R.id.message_con)).setText(SmileyParser.getInstance().addSmileys(item.getBody()));
		return view;
	}
}

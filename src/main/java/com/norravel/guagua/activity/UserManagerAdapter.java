/*
 * Keeps the chosen recipients as an ordered list of name-number pairs plus a number-to-name map
 * that blocks duplicate numbers. Every add, removal or clear rebuilds the number list and pushes
 * it to the MsgEditor, then refreshes the rows.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UserManagerAdapter extends BaseAdapter
{
	private MsgEditor editor;
	private LayoutInflater inflater;
	/**
	 * StringPair elements hold the name first and the number second; list order is display order.
	 */
	private List entries;
	private Map entryMap;

	public UserManagerAdapter(Context context, MsgEditor msgEditor)
	{
		editor = msgEditor;
		inflater = LayoutInflater.from(context);
		entries = new ArrayList();
		entryMap = new HashMap();
	}

	/**
	 * Copies each entry's second part, the number, in list order and hands the new list to the
	 * editor.
	 */
	private void pushRecipients()
	{
		List list = new ArrayList();

		for (Iterator iterator = entries.iterator(); iterator.hasNext(); list.add(((StringPair) iterator.next()).getSecond()))
		{
		}

		editor.setRecipients(list);
	}

	public final void clear()
	{
		entryMap.clear();
		entries.clear();
		pushRecipients();
		notifyDataSetChanged();
	}

	public final void removeAt(int position)
	{
		// An out-of-range position throws before either structure changes.
		StringPair pair = (StringPair) entries.remove(position);
		entryMap.remove(pair.getSecond());
		pushRecipients();
		notifyDataSetChanged();
	}

	public final void addEntry(String number, String name)
	{
		// A null or empty number or name is ignored. A number already present keeps its first
		// name, so adding it again under another name changes nothing.
		if (number == null || number.equals("") || name == null || name.equals(""))
			return;

		if (!entryMap.containsKey(number))
		{
			entryMap.put(number, name);
			entries.add(new StringPair(name, number));
			pushRecipients();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the map field itself, so changes made through it do not reach the list or the
	 * editor.
	 */
	public final Map getEntryMap()
	{
		return entryMap;
	}

	public final int getCount()
	{
		return entries != null ? entries.size() : 0;
	}

	public final Object getItem(int i)
	{
		return entries.get(i);
	}

	public final long getItemId(int i)
	{
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		StringPair stringpair = (StringPair) entries.get(i);
		View view1;
		if (stringpair == null)
		{
			view1 = null;
		}
		else
		{
			UserItemViewHolder useritemviewholder;
			if (view == null)
			{

				view1 = inflater.inflate(R.layout.user_manager_item, null);
				useritemviewholder = new UserItemViewHolder(this);
				useritemviewholder.nameView = (TextView) view1
						.findViewById(R.id.user_item_name);
				// Text size is set only at inflation, so recycled rows keep the size they were
				// first built with.
				useritemviewholder.nameView.setTextSize(PreferencesStore.getFontSizeValue());
				view1.setTag(useritemviewholder);
			}
			else
			{
				useritemviewholder = (UserItemViewHolder) view.getTag();
				view1 = view;
			}
			useritemviewholder.nameView.setText(stringpair.getFirst());
		}
		return view1;
	}
}

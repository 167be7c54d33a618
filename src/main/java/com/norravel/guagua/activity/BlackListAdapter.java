/*
 * Binds a list of blocked phone numbers to rows, filling each row's name, photo and friend badge
 * from a matching entry in the shared contact list. Rows are recycled through a
 * BlackListViewHolder kept in the view tag. Each row's cancel button gets a
 * BlackListRemoveListener that calls removeItem, which deletes the number from BlackListStore,
 * drops it from the list and refreshes the rows.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.data.blacklist.BlackListStore;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;

import java.util.Iterator;
import java.util.List;

final class BlackListAdapter extends BaseAdapter
{
	final BlackListActivity activity;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Holds number strings; getView casts each element to String.
	 */
	List items;
	/**
	 * Scratch field holding the number of the row bound last; every getView call overwrites it.
	 */
	String number;
	private final Bitmap defaultHead;
	private final Bitmap friendBitmap;
	private final Bitmap offlineBitmap;

	public BlackListAdapter(BlackListActivity activity, Context context, List list)
	{
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The three bitmaps are decoded once here and shared by every row.
		defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_head_img);
		friendBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.isfriend);
		offlineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.isfriend_unline);
		items = list;
	}

	/**
	 * The number is deleted from storage before the list shrinks, because getItem(position) must
	 * still see it; an out-of-range position throws from the list.
	 */
	public final void removeItem(int position)
	{
		new BlackListStore(context).delete(getItem(position).toString());
		items.remove(position);
		notifyDataSetChanged();
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int i)
	{
		return items.get(i);
	}

	public final long getItemId(int i)
	{
		return i;
	}

	public final View getView(int position, View view, ViewGroup viewgroup)
	{
		// A null entry yields a null view instead of a row.
		number = (String) items.get(position);
		View view1;
		if (number != null)
		{
			BlackListViewHolder blacklistviewholder;
			// A fresh row is inflated only when no recycled view is passed; otherwise the holder
			// stored in its tag is reused.
			if (view == null)
			{
				blacklistviewholder = new BlackListViewHolder(this);
				view1 = inflater.inflate(R.layout.blacklist_list, null);
				blacklistviewholder.head = (ImageView) view1.findViewById(R.id.blacklist_head);
				blacklistviewholder.friendFlag = (ImageView) view1.findViewById(R.id.blacklist_isFriend);
				blacklistviewholder.nameView = (TextView) view1.findViewById(R.id.blacklist_name);
				blacklistviewholder.phoneCodeView = (TextView) view1.findViewById(R.id.blacklist_phoneCode);
				blacklistviewholder.phoneTypeView = (TextView) view1.findViewById(R.id.blacklist_phoneCode_type);
				blacklistviewholder.cancelButton = (Button) view1.findViewById(R.id.blacklist_cancle);
				view1.setTag(blacklistviewholder);
			}
			else
			{
				blacklistviewholder = (BlackListViewHolder) view.getTag();
				view1 = view;
			}

			blacklistviewholder.phoneCodeView.setText(number);
			Iterator iterator = ContactManager.getInstance().getContacts().iterator();

			// Scans contacts until one's number equals this row's number. Each non-matching
			// contact resets the row to the unknown name and default head, so a row with no match
			// ends up showing those. A match overwrites them and stops the loop: with contacts A
			// then B where B matches, the row shows B's name.
			do
			{
				if (!iterator.hasNext())
					break;

				Contact c = (Contact) iterator.next();
				if (number.equals(c.getNumber()))
				{
					blacklistviewholder.nameView.setText(c.getName());
					if (c.getPhoto() != null)
					{
						blacklistviewholder.head.setImageBitmap(c.getPhoto());
					}
					else
					{
						blacklistviewholder.head.setImageBitmap(defaultHead);
					}
					// Only friends show the badge, using the active bitmap when active and the
					// offline one otherwise; non-friends hide it but keep its space.
					if (c.isFriend())
					{
						blacklistviewholder.friendFlag.setVisibility(View.VISIBLE);
						if (c.isActive())
							blacklistviewholder.friendFlag.setImageBitmap(friendBitmap);
						else
							blacklistviewholder.friendFlag.setImageBitmap(offlineBitmap);
					}
					else
					{
						blacklistviewholder.friendFlag.setVisibility(View.INVISIBLE);
					}

					break;
				}

				blacklistviewholder.nameView.setText(R.string.unkown);
				blacklistviewholder.head.setImageBitmap(defaultHead);
				blacklistviewholder.friendFlag.setVisibility(View.INVISIBLE);
			}
			while (true);

			// A new listener is attached on every bind, so a recycled row removes its current
			// position, not the one it first showed.
			blacklistviewholder.cancelButton.setOnClickListener(new BlackListRemoveListener(this, blacklistviewholder, position));
		}
		else
		{
			view1 = null;
		}
		return view1;
	}
}

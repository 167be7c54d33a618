/*
 * Adapts a raw list of Contact objects to suggestion rows, reusing recycled rows through an
 * ItemViewHolder kept in the view's tag.
 */
package com.norravel.guagua.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravel.guagua.tool.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact suggestions under the address box: one row per match, name and number.
 */
final class ContactSuggestAdapter extends BaseAdapter {
	private List contacts = new ArrayList();

	/**
	 * The list is kept, not copied, and replaces the previous rows.
	 */
	public final void setContacts(List list) {
		contacts = list;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null list from setContacts shows as zero rows, so getItem and getView are not asked
		// for any.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Every entry must be a Contact; anything else fails this cast.
		Contact contact = (Contact) contacts.get(position);
		ItemViewHolder holder;
		// The first use of a row inflates it and stores its two text views in a holder; a recycled
		// row gets them back from its tag.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_suggest_item, null);
			holder = new ItemViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.contact_name);
			holder.value = (TextView) view.findViewById(R.id.contact_phoneCode);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		holder.label.setText(contact.getName());
		holder.value.setText(contact.getNumber());
		return view;
	}
}

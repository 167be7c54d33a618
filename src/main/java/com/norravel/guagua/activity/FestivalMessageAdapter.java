/*
 * Adapter that shows the text of festival message items, one category at a time. The owning
 * FestivalMessageActivity holds the categories; loadCategory swaps in one category's items and
 * refreshes the list. getView writes each item's text into a recycled row.
 */
package com.norravel.guagua.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravel.guagua.R;
import com.norravel.guagua.broadcast.FestivalInfo;
import com.norravel.guagua.broadcast.FestivalItem;
import com.norravel.guagua.tool.AppContext;

import java.util.ArrayList;
import java.util.List;

final class FestivalMessageAdapter extends BaseAdapter {
	/**
	 * Raw list of FestivalItem objects; it is empty until loadCategory runs, so the list shows no
	 * rows before then.
	 */
	private List messages = new ArrayList();
	private final LayoutInflater inflater = LayoutInflater.from(AppContext
			.getContext());
	final FestivalMessageActivity owner;
	public FestivalMessageAdapter(FestivalMessageActivity context){
		owner = context;
	}
	public final void loadCategory(int category){
		// The category index must be within owner.festivals, and that element must be a
		// FestivalInfo; otherwise the get or the cast throws.
		messages = ((FestivalInfo) owner.festivals.get(category)).getItems();
		notifyDataSetChanged();
	}

	public final FestivalItem getMessage(int position) {
		return (FestivalItem) messages.get(position);
	}

	@Override
	public final int getCount() {
		return messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final FestivalItem messageItem = (FestivalItem) messages.get(position);
		FestivalMessageViewHolder holder;
		final String text = messageItem.getText();
		if (text == null) {
			return null;
		} else {
			// A row is inflated only when none is recycled, and its TextView is cached in the
			// view's tag so that reuse skips findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.festival_list_text_item, null);
				holder = new FestivalMessageViewHolder(owner);
				holder.textView = (TextView) view.findViewById(R.id.item_text);
				view.setTag(holder);
			} else {
				holder = (FestivalMessageViewHolder) view.getTag();
			}
			holder.textView.setText(text);
			return view;
		}
	}
}

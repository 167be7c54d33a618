/*
 * Adapter over the frame images listed by GifFrameIds. The count and each item's drawable resource
 * id come from there, and getView sets that id as the background of a recycled ImageView row.
 */
package com.norravel.guagua.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norravel.guagua.R;
import com.norravel.guagua.gifview.GifFrameIds;
import com.norravel.guagua.tool.AppContext;

public final class GifListAdapter extends BaseAdapter {
	private LayoutInflater inflater = LayoutInflater.from(AppContext
			.getContext());
	public GifListAdapter(){
		
	}

	@Override
	public final int getCount() {
		return GifFrameIds.getFrameCount();
	}

	@Override
	public final Object getItem(int position) {
		return GifFrameIds.getFrameResId(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ImageHolder holder;
		// getItem returns the boxed resource id for this position; it is unboxed below for
		// setBackgroundResource.
		final Integer resId = (Integer) getItem(position);
		View result = null;
		// A row is inflated only when none is recycled; its ImageView is kept in an ImageHolder
		// stored as the tag.
		if (view == null) {
			result = inflater.inflate(R.layout.gif_preview_list, null);
			holder = new ImageHolder(this);
			holder.image = (ImageView) result.findViewById(R.id.gif_preview_item);
			result.setTag(holder);
		} else {
			result = view;
			holder = (ImageHolder) result.getTag();
		}
		holder.image.setBackgroundResource(resId.intValue());
		return result;
	}
}

/*
 * A cell for an index bar that shows its tag string as a label and carries an index number.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class IndexItemView extends RelativeLayout {
	private int index;

	private TextView tagView;

	private Context context;

	public IndexItemView(Context context, String tag) {
		super(context);
		this.index = 0;
		this.tagView = null;
		this.context = null;

		this.context = context;
		this.setTag(tag);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The context must be an Activity because its layout inflater is used; any other Context
		// type fails this cast.
		RelativeLayout relativeLayout = (RelativeLayout) ((Activity) this.context)
				.getLayoutInflater().inflate(R.layout.indexview, null);
		this.addView(relativeLayout, p);

		this.tagView = (TextView) this.findViewById(R.id.tv_tag);
		// The label comes from the tag set above, so a null tag makes toString throw.
		this.tagView.setText(this.getTag().toString());
	}


	/**
	 * Starts at 0 until setIndex is called; IndexBarTouchListener compares it with the bar's
	 * currentIndex.
	 */
	public final int getIndex() {
		return index;
	}


	public final void setIndex(int index) {
		this.index = index;
	}
}

/*
 * A gallery widget that consumes fling gestures without passing them on, so a quick swipe does not
 * scroll it.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AppGallery extends Gallery {

	public AppGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only calls the inherited lookup, unchanged.
	 */
	@Override
	public int getSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}

	// Swallows flings so a swipe does not scroll the gallery.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

}

/*
 * Turns touches on an index bar into item callbacks and keeps the bar's currentIndex in step.
 */
package com.norravel.guagua.activity;

import android.view.MotionEvent;
import android.view.View;

final class IndexBarTouchListener implements View.OnTouchListener {
	final IndexBar indexBar;

	IndexBarTouchListener(IndexBar indexBar) {
		this.indexBar = indexBar;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// 在View中的坐标,竖直方向坐标
		float y = motionEvent.getY();
		int position = (int) y;

		IndexItemView itemView = IndexBar.findItemAt(indexBar, position);
		if (itemView == null) {
			// When no item lies at that y position, the item at currentIndex receives the touch
			// instead.
			itemView = IndexBar.findItemByIndex(indexBar, indexBar.currentIndex);
		}

		if (itemView != null) {
			IndexBar.notifyItemTouched(indexBar, itemView, motionEvent);

			int index = itemView.getIndex();
			// The change callback fires only when the touch moves to a different index, and before
			// currentIndex is updated; a touch on the same item reports only the touch.
			if (index != indexBar.currentIndex) {
				IndexBar.notifyItemChanged(indexBar, itemView);
				indexBar.currentIndex = index;
			}
		}
		// Returning true claims the gesture, so later move events keep arriving.
		return true;
	}
}

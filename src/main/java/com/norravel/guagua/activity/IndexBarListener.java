/*
 * Lets an index bar report a newly selected item and each touch on an item.
 */
package com.norravel.guagua.activity;

import android.view.MotionEvent;

interface IndexBarListener {
	void onIndexSelected(IndexItemView itemView);

	void onIndexTouched(IndexItemView itemView, MotionEvent motionEvent);
}

/*
 * Removes the tapped recipient from the adapter by its grid position.
 */
package com.norravel.guagua.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a recipient in the grid removes it and updates the count.
 */
final class UserGridItemClickListener implements AdapterView.OnItemClickListener {
	final NewMsgActivity activity;

	UserGridItemClickListener(NewMsgActivity newMsgActivity) {
		activity = newMsgActivity;
	}

	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		activity.userAdapter.removeAt(position);
		// The count is refreshed after the removal so it shows the shrunk list.
		activity.updateUserCount();
	}
}

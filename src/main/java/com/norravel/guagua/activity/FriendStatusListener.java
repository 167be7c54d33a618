/*
 * Handles a result callback: only result 3 triggers a friend-badge refresh, which is posted to the
 * UI thread because it touches views.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultListener;

final class FriendStatusListener implements ResultListener {
	final MsgActivity activity;

	FriendStatusListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result) {
		if (result == 3) {
			activity.runOnUiThread(new FriendStatusUpdater(this));
		}
	}
}

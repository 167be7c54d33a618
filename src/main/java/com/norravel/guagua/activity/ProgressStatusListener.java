/*
 * Waits for result 3 from a callback, then posts ProgressCancelTask to the UI thread to close the
 * spinner and scroll the list down.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.ResultListener;

final class ProgressStatusListener implements ResultListener {
	final MsgActivity activity;

	ProgressStatusListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result) {
		if (result == 3) {
			this.activity.runOnUiThread(new ProgressCancelTask(this));
		}
	}

}

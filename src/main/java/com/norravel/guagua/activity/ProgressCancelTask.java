/*
 * On the UI thread, cancels the activity's progress dialog if one exists and scrolls the message
 * list to its end.
 */
package com.norravel.guagua.activity;

/**
 *         progressDialog!=null刷新，取消Progress
 */
final class ProgressCancelTask implements Runnable {

	final ProgressStatusListener listener;

	ProgressCancelTask(ProgressStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (this.listener.activity.progressDialog != null) {
			this.listener.activity.progressDialog.cancel();
		}
		// Each step checks its own null, so either one runs without the other.
		if (this.listener.activity.msgAdapter != null) {
			this.listener.activity.msgAdapter.scrollToBottom();
		}
	}

}

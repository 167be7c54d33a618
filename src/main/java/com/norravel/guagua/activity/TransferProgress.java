/*
 * Tracks one message's transfer by message id for MsgAdapter.
 */
package com.norravel.guagua.activity;

/**
 * One message's transfer: bytes so far and state, 1 while running.
 */
final class TransferProgress {
	final MsgAdapter adapter;
	final int messageId;
	long transferred = 0L;
	int state;

	TransferProgress(MsgAdapter msgAdapter, int id, int status) {
		adapter = msgAdapter;
		messageId = id;
		state = status;
	}

	final boolean isDone() {
		// Any state other than 1 counts as finished.
		return state != 1;
	}
}

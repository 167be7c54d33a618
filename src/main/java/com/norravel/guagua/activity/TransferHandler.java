/*
 * Turns transfer messages into TransferProgress entries in the adapter's transfers map, keyed by
 * the message id in arg1. Codes 0 and 1 record the bytes done from arg2 and redraw at most once
 * per second. Code 2 sets the state from arg2, resets the byte count and redraws at once.
 */
package com.norravel.guagua.activity;

import android.os.Message;

import com.norravel.guagua.tool.StatusHandler;

final class TransferHandler extends StatusHandler {
	final MsgAdapter adapter;
	long lastRefresh = 0L;

	TransferHandler(MsgAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The status argument matters only when the entry is created, since every update sets state to
	 * 1.
	 */
	private void updateProgress(int id, int transferred, int status) {
		Integer messageId = new Integer(id);
		TransferProgress transfer = (TransferProgress) adapter.transfers.get(messageId);
		if(transfer == null) {
			transfer = new TransferProgress(adapter, id, status);
			adapter.transfers.put(messageId, transfer);
		}
		transfer.transferred = transferred;
		transfer.state = 1;
		if(System.currentTimeMillis() - lastRefresh > 1000L) {
			adapter.notifyDataSetChanged();
			lastRefresh = System.currentTimeMillis();
		}
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		
		switch(message.what) {
		case 0:
			updateProgress(message.arg1, message.arg2, 0);
			break;

		case 1:
			updateProgress(message.arg1, message.arg2, 1);
			break;

		case 2:
			int id = message.arg1;
			int status = message.arg2;
			Integer messageId = new Integer(id);
			TransferProgress transfer = (TransferProgress) adapter.transfers.get(messageId);
			if(transfer == null) {
				transfer = new TransferProgress(adapter, id, 0);
				adapter.transfers.put(messageId, transfer);
			}
			transfer.transferred = 0L;
			transfer.state = status;
			adapter.notifyDataSetChanged();
			break;
		}
	}
}

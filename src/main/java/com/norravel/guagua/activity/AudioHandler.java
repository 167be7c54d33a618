/*
 * Keeps the adapter's audioStates map in step with playback messages. arg1 is the message id, and
 * what selects the update. A missing AudioPlayer is created first, so getView finds one
 * afterwards.
 */
package com.norravel.guagua.activity;

import android.os.Message;

import com.norravel.guagua.tool.MessageHandler;

final class AudioHandler extends MessageHandler {
	final MsgAdapter adapter;
	private long lastRefresh = 0;

	AudioHandler(MsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message message) {
		int id = message.arg1;
		Integer messageId = new Integer(id);
		AudioPlayer player = (AudioPlayer)adapter.audioStates.get(messageId);
		if(player == null) {
			player = new AudioPlayer(adapter, id);
			adapter.audioStates.put(messageId, player);
		}
		switch(message.what) {
		case 0:
			player.setState(0);
			adapter.notifyDataSetChanged();
			break;

		case 1:
			player.setState(1);
			adapter.notifyDataSetChanged();
			break;

		case 2:
			player.setPosition(message.arg2);
			// Position updates redraw the list at most once per second. State changes redraw it at
			// once.
			if(System.currentTimeMillis() - this.lastRefresh > 1000) {
				adapter.notifyDataSetChanged();
				this.lastRefresh = System.currentTimeMillis();
			}
			break;

		default:
			break;
		}
		super.handleMessage(message);
	}
}

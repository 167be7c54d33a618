/*
 * Handles taps inside a message bubble. bind records the holder and row index each time getView
 * reuses the holder; onClick then looks up the current message at that index and acts by the
 * tapped view's id: selection, download start, audio toggle or attachment open, or GIF playback.
 */
package com.norravel.guagua.activity;

import android.view.View;

import com.norravel.guagua.attach.Attachment;
import com.norravel.guagua.tool.MessageSender;
import com.norravel.guagua.tool.SmsRecord;

/**
 * One listener per bubble holder, rebound to the row's index in getView: checkbox, receive
 * button, file icon and GIF views.
 */
final class ItemClickListener implements View.OnClickListener {
	final MsgAdapter adapter;
	/**
	 * Stays -1 until bind runs, so no click may reach onClick before the first bind.
	 */
	private int position = -1;
	private ViewHolder holder;

	ItemClickListener(MsgAdapter msgAdapter) {
		adapter = msgAdapter;
	}

	public final void bind(ViewHolder viewHolder, int position) {
		this.position = position;
		holder = viewHolder;
	}

	public final void onClick(View v) {
		SmsRecord message = (SmsRecord) adapter.items.get(position);
		Attachment attach = message.getAttachment();
		switch (v.getId()) {
		case R.id.checkbox:
			// Outside selection mode a checkbox tap does nothing.
			if (adapter.isSelectionMode()) {
				adapter.toggleSelect(position);
			}
			break;

		// Only an idle incoming attachment starts its download.
		case R.id.receive_cancel_button:
			if (attach != null && attach.isIdle() && message.getMessageType() == 1) {
				MessageSender.getInstance().sendAsync(message);
			}
			break;

		// Audio (type 3) plays or stops through the shared player; anything else opens.
		case R.id.file_ico:
			if (attach == null) {
				break;
			}
			if (attach.getType() == 3) {
				// No record for the message id counts as not playing, so the tap starts playback.
				AudioPlayer player = (AudioPlayer) adapter.audioStates.get(new Integer(message.getMessageId()));
				if (player != null && player.isPlaying()) {
					com.norravel.guagua.tool.AudioPlayer.getInstance().stop();
				} else {
					com.norravel.guagua.tool.AudioPlayer.getInstance().play(message.getMessageId(), attach.getUri(), adapter.getAudioHandler());
				}
			} else {
				attach.open(adapter.activity);
			}
			break;

		// getView keeps the GIF's resource id in the message's attach status.
		case R.id.gifview_preview:
		case R.id.gifview:
			// The still preview is hidden and the GIF view shown before it is loaded and started.
			holder.previewImage.setVisibility(View.GONE);
			holder.gifView.setVisibility(View.VISIBLE);
			holder.gifView.setGifImage(message.getAttachStatus());
			holder.gifView.load();
			holder.gifView.play();
			break;

		default:
			break;
		}
	}
}

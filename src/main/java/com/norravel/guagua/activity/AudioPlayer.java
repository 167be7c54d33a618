/*
 * Holds one message's playback state and position for MsgAdapter's audioStates map, which
 * ItemClickListener checks to choose between stop and play.
 */
package com.norravel.guagua.activity;

/**
 * Playback state of one message's audio, kept by AudioHandler: state 0 started, 1 stopped.
 */
final class AudioPlayer {
	final MsgAdapter adapter;
	final int messageId;
	/**
	 * Starts at 1, so a new record reads as not playing.
	 */
	private int state = 1;
	private long position = 0L;

	AudioPlayer(MsgAdapter msgAdapter, int id) {
		adapter = msgAdapter;
		messageId = id;
	}

	final void setState(int state) {
		this.state = state;
	}

	final void setPosition(int position) {
		this.position = position;
	}

	final boolean isPlaying() {
		return state == 0;
	}

	final long getPosition() {
		return position;
	}
}

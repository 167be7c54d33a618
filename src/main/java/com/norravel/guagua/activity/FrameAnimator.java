/*
 * Cycles openMapIcon's background through a list of drawable ids every 300 ms by reposting itself
 * on that view until stop is called.
 */
package com.norravel.guagua.activity;

final class FrameAnimator implements Runnable {
	final MsgActivity activity;
	private boolean running;
	int index;
	int[] frames;

	public FrameAnimator(MsgActivity activity, int[] frames) {
		this.activity = activity;
		running = true;
		index = 0;
		this.frames = frames;
	}

	public final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		if (this.frames == null || this.frames.length == 0) {
			return;
		}
		if (this.frames.length <= this.index) {
			return;
		}
		int frame = this.frames[this.index];
		// The index wraps to 0 after the last frame; with 3 frames the order is 0, 1, 2, 0. stop
		// only blocks the next post, so the frame last set stays shown.
		this.index = (++this.index % this.frames.length);
		this.activity.openMapIcon.setBackgroundResource(frame);
		if (this.running) {
			this.activity.openMapIcon.postDelayed(this, 300L);
		}
	}
}

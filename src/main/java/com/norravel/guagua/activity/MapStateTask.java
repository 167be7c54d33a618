package com.norravel.guagua.activity;

/**
 * Carries the reply flag: an accepted reply calls onReplyAccepted, a rejected one calls
 * onReplyRejected on the current state.
 */
final class MapStateTask implements Runnable {

	final MapCallbackAdapter owner;

	private final boolean visible;

	MapStateTask(MapCallbackAdapter owner, boolean visible) {

		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public final void run() {
		if (this.visible) {
			this.owner.activity.locationHelper.onReplyAccepted();
		} else {
			this.owner.activity.locationHelper.onReplyRejected();
		}
	}
}

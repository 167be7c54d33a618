package com.norravel.guagua.activity;

/**
 * Carries the reply flag: an accepted reply calls onReplyAccepted, a rejected one calls
 * onReplyRejected on the current state.
 */
final class MapStateTask implements Runnable {

	final MapCallbackAdapter owner;

	private final boolean accepted;

	MapStateTask(MapCallbackAdapter owner, boolean accepted) {

		this.owner = owner;
		this.accepted = accepted;
	}

	@Override
	public final void run() {
		if (this.accepted) {
			this.owner.activity.locationHelper.onReplyAccepted();
		} else {
			this.owner.activity.locationHelper.onReplyRejected();
		}
	}
}

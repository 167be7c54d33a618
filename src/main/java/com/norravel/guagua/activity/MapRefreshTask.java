package com.norravel.guagua.activity;

/**
 * The session has stopped, so the current state is paused.
 */
final class MapRefreshTask implements Runnable {
	final MapCallbackAdapter owner;

	MapRefreshTask(MapCallbackAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.locationHelper.onLocationStopped();
	}
}

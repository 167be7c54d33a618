/*
 * Runs on the thread it is posted to and tells the map activity's locationHelper that location
 * sharing has stopped.
 */
package com.norravel.guagua.activity;

/**
 * The session has stopped, so the current state is paused.
 */
final class LocationStopTask implements Runnable {
	final MapCallbackAdapter owner;

	LocationStopTask(MapCallbackAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.locationHelper.onLocationStopped();
	}
}

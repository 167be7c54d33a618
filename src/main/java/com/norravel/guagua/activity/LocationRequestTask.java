/*
 * Runs on whatever thread it is posted to and forwards the request to the activity's
 * locationHelper, which acts on its current state.
 */
package com.norravel.guagua.activity;

/**
 * Passes the friend's location request to the current state. In MapRequestState this swaps in a
 * CallState.
 */
final class LocationRequestTask implements Runnable {

	final MapCallbackAdapter owner;

	LocationRequestTask(MapCallbackAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.locationHelper.onLocationRequested();
	}

}

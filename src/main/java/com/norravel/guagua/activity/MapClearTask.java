package com.norravel.guagua.activity;

/**
 * Asks the current state for the default map. In MapRequestState this swaps in a CallState.
 */
final class MapClearTask implements Runnable {

	final MapCallbackAdapter owner;

	MapClearTask(MapCallbackAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.locationHelper.showDefaultMap();
	}

}

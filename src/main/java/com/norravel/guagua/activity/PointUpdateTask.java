package com.norravel.guagua.activity;

/**
 * Passes a received coordinate pair to whichever location state is current when the task runs.
 */
final class PointUpdateTask implements Runnable {
	final MapCallbackAdapter owner;

	private final int _x;

	private final int _y;

	PointUpdateTask(MapCallbackAdapter owner, int _x, int _y) {
		this.owner = owner;
		this._x = _x;
		this._y = _y;
	}

	@Override
	public final void run() {
		owner.activity.locationHelper.onLocation(_x, _y);
	}
}

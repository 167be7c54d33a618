/*
 * Carries one location update onto the UI thread and hands it to whatever state locationHelper
 * holds when the task runs, not when it was posted.
 */
package com.norravel.guagua.activity;

final class PointUpdateTask implements Runnable {
	final MapCallbackAdapter owner;

	private final int latE6;

	private final int lonE6;

	PointUpdateTask(MapCallbackAdapter owner, int latE6, int lonE6) {
		this.owner = owner;
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	@Override
	public final void run() {
		owner.activity.locationHelper.onLocation(latE6, lonE6);
	}
}

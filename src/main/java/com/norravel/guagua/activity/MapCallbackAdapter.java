/*
 * Receives location-session callbacks for one thread id and forwards each one to the UI thread as
 * a small task. PointUpdateTask and MapStateTask then pass the call to whatever state the
 * activity's locationHelper holds when they run.
 */
package com.norravel.guagua.activity;

import com.norravel.guagua.tool.LocationSession;

final class MapCallbackAdapter extends LocationSession {
	final MsgActivity activity;

	public MapCallbackAdapter(MsgActivity activity, long threadId) {
		super(threadId);
		this.activity = activity;
	}

	@Override
	public final void onLocationRequested() {
		activity.runOnUiThread(new LocationRequestTask(MapCallbackAdapter.this));
	}

	@Override
	public final void onLocationUpdate(final int latE6, final int lonE6) {
		activity.runOnUiThread(new PointUpdateTask(MapCallbackAdapter.this, latE6, lonE6));
	}

	@Override
	public final void onLocationReply(boolean accept) {
		activity.runOnUiThread(new MapStateTask(MapCallbackAdapter.this, accept));
	}

	@Override
	public final void onLocationStopped() {
		activity.runOnUiThread(new LocationStopTask(MapCallbackAdapter.this));
	}
}

/*
 * Abstract callback set for one conversation. threadId is fixed at construction and ties the
 * instance to the conversation whose friend sends the location events, and subclasses implement
 * the four events.
 */
package com.norravel.guagua.tool;

/**
 * Location sharing events from the friend of one conversation, called on AdManager's reader
 * thread.
 */
public abstract class LocationSession {
	final long threadId;

	public LocationSession(long threadId) {
		this.threadId = threadId;
	}

	/** The friend asks for this side's location. */
	public abstract void onLocationRequested();

	/** A point of the friend, in 1E6 degrees. */
	public abstract void onLocationUpdate(int latE6, int lonE6);

	/** The friend's answer to this side's request. */
	public abstract void onLocationReply(boolean accepted);

	/** The friend has stopped sharing. */
	public abstract void onLocationStopped();
}

/*
 * Holds a fixed phone number and a mutable online flag; the flag is volatile, so a change made on
 * one thread is seen by isOnline on other threads.
 */
package com.norravel.guagua.tool;

/**
 * A friend as the Guagua server reports it. isOnline() answers true while the friend is signed in:
 * every caller copies it into Contact.active, which means "reachable now".
 */
public final class Friend {
	public final String phone;

	volatile boolean online;

	Friend(String phone, boolean online) {
		this.phone = phone;
		this.online = online;
	}

	public final boolean isOnline() {
		return online;
	}
}

package com.norravel.guagua.tool;

/**
 * A friend as the Guagua server reports it. Despite its name, isOffline() answers TRUE while the
 * friend is signed in: every caller copies it into Contact2.active, which means "reachable now".
 */
public final class Contact {
	public final String phone;

	volatile boolean online;

	Contact(String phone, boolean online) {
		this.phone = phone;
		this.online = online;
	}

	public final boolean isOffline() {
		return online;
	}
}

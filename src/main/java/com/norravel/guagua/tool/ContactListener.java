/*
 * Callbacks for changes to the friend list; the add and remove calls pass raw collections, so
 * implementers cast the elements themselves.
 */
package com.norravel.guagua.tool;

import java.util.Collection;

/**
 * Friend list and presence changes from the Guagua server, called on AdManager's reader thread.
 */
public interface ContactListener {

	public void onContactUpdated(Friend contact);

	@SuppressWarnings("rawtypes")
	public void onContactsAdded(Collection contacts);

	@SuppressWarnings("rawtypes")
	public void onContactsRemoved(Collection contacts);
}

/*
 * Immutable base for MMS parts: the fields are set once and are visible to subclasses such as
 * TextPart and ImagePart.
 */
package com.norravel.guagua.mms;

/**
 * One part of an MMS message as read from the provider: its row id, content type and content id.
 */
public class MmsPart {
	protected final long id;
	protected final String contentType;
	protected final String contentId;

	public MmsPart(long id, String contentType, String contentId) {
		this.id = id;
		this.contentType = contentType;
		this.contentId = contentId;
	}
}

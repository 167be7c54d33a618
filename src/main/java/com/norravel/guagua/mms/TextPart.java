/*
 * Adds the part's text to the fields every MMS part carries; it is fixed at construction.
 */
package com.norravel.guagua.mms;

/**
 * A text part and its text.
 */
public class TextPart extends MmsPart {
	private final String text;

	public TextPart(long id, String contentType, String contentId, String text) {
		super(id, contentType, contentId);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

package com.norravel.guagua.tool;

import android.graphics.Bitmap;

/**
 * Represents a contact.
 */
public final class Contact {
	/**
	 * Name, number, label and pinyin are fixed at construction. The flags below are changed by
	 * ContactManager and its listeners.
	 */
	private String name = null;
	private String number = null;
	private String pinyin = null;
	private String label = null;
	private Bitmap photo = null;
	/**
	 * Selected marks a phone contact matched to a friend. Active is copied from that friend's
	 * online flag.
	 */
	private boolean selected = false;
	private boolean active = false;
	private boolean hidden = false;

	public Contact(String name, String number, String label, String pinyin) {
		this.name = name;
		this.number = number;
		this.label = label;
		this.pinyin = pinyin;
		this.selected = false;
		this.active = false;
		this.hidden = false;
	}

	public final String getName() {
		return this.name;
	}

	public final void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public final void setSelected(boolean sel) {
		this.selected = sel;
	}

	public final String getNumber() {
		return this.number;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}

	public final String getLabel() {
		return this.label;
	}
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final Bitmap getPhoto() {
		return this.photo;
	}

	public final boolean isSelected() {
		return this.selected;
	}
	
	public final boolean isActive() {
		return this.active;
	}
	
	public final boolean isHidden() {
		return this.hidden;
	}

	public final String getPinyin() {
		return this.pinyin;
	}
}

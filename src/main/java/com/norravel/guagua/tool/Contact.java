/*
 * Value object for one address-book entry. Its text fields come only from the constructor, while
 * photo and the three flags are changed afterward through setters. Getters return the fields as
 * stored, with no copying and no null checks.
 */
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
	 * Friend marks a phone contact matched to a friend. Active is copied from that friend's
	 * online flag. Checked is the contact's mark in the contact picker.
	 */
	private boolean friend = false;
	private boolean active = false;
	private boolean checked = false;

	/**
	 * The flag assignments repeat the field defaults, so a new Contact always starts with no photo
	 * and as not friend, inactive and unchecked.
	 */
	public Contact(String name, String number, String label, String pinyin) {
		this.name = name;
		this.number = number;
		this.label = label;
		this.pinyin = pinyin;
		this.friend = false;
		this.active = false;
		this.checked = false;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Photo is the only non-flag field that can change after construction; getPhoto stays null
	 * until this is called.
	 */
	public final void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public final void setFriend(boolean friend) {
		this.friend = friend;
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
	
	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final Bitmap getPhoto() {
		return this.photo;
	}

	public final boolean isFriend() {
		return this.friend;
	}
	
	public final boolean isActive() {
		return this.active;
	}
	
	public final boolean isChecked() {
		return this.checked;
	}

	public final String getPinyin() {
		return this.pinyin;
	}
}

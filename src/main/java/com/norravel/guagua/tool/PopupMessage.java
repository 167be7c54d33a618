/*
 * Value object for one popup entry. The five-argument constructor stores its inputs and resolves
 * the thread id, contact and display name through the ConversationManager and ContactManager
 * singletons. After construction only the selection flag changes.
 */
package com.norravel.guagua.tool;

/**
 * Holds one popup message and its selection flag. Only the five-argument constructor looks up the
 * thread id and contact. The no-argument constructor leaves every field null or zero.
 */
public final class PopupMessage {

	private boolean selected = false;
	private int id;
	private String name;
	private String address;
	private String body;
	private String tag;
	private int threadId;
	private Contact info;
	private String displayName;
	
	public PopupMessage()
	{
		
	}
	
	public PopupMessage(int id,String name,String address,String body,String tag)
	{
		this.id = id;
		this.name = name;
		this.address = address;
		this.body = body;
		this.tag = tag;
		
		// Thread id, contact and display name are resolved from the address once, here, and never
		// refreshed.
		threadId = (int) ConversationManager.getInstance().findThreadId(this.address);
		info = ContactManager.getInstance().findContact(address);
		// Falls back to the raw address when no contact matches.
		displayName = (info == null ? address : info.getName());
	}
	
	public final String getDisplayName(){
		return displayName;
	}
	
	/**
	 * This is the only setter; every other field is fixed once the object is constructed.
	 */
	public final void setSelected(boolean b){selected = b;}
	public final String getName(){return name;}
	public final String getAddress(){return address;}
	public final String getBody(){return body;}
	public final int getId(){return id;}
	public final String getTag(){return tag;}
	public final int getThreadId(){return threadId;}
	public final Contact getInfo(){return info;}
	public final boolean isSelected(){return selected;}
	
}

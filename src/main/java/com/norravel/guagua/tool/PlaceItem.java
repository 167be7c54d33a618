package com.norravel.guagua.tool;

/**
 * Holds one place and its selection flag. Only the five-argument constructor looks up the code and
 * contact. The no-argument constructor leaves every field null or zero.
 */
public final class PlaceItem {

	private boolean selected = false;
	private int id;
	private String name;
	private String address;
	private String city;
	private String tag;
	private int code;
	private Contact info;
	private String displayName;
	
	public PlaceItem()
	{
		
	}
	
	public PlaceItem(int id,String name,String address,String city,String tag)
	{
		this.id = id;
		this.name = name;
		this.address = address;
		this.city = city;
		this.tag = tag;
		
		// Code, contact and display name are resolved from the address once, here, and never
		// refreshed.
		code = (int) ConversationManager.getInstance().findThreadId(this.address);
		info = ContactManager.getInstance().findContact(address);
		// Falls back to the raw address when no contact matches.
		displayName = (info == null ? address : info.getName());
	}
	
	public final String getDisplayName(){
		return displayName;
	}
	
	public final void setSelected(boolean b){selected = b;}
	public final String getName(){return name;}
	public final String getAddress(){return address;}
	public final String getCity(){return city;}
	public final int getId(){return id;}
	public final String getTag(){return tag;}
	public final int getCode(){return code;}
	public final Contact getInfo(){return info;}
	public final boolean isSelected(){return selected;}
	
}

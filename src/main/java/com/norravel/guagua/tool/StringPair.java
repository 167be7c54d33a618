/*
 * Holds two strings with getters only; the no-argument constructor leaves both null.
 */
package com.norravel.guagua.tool;

public final class StringPair {

	private String first;
	private String second;
	
	public StringPair(){}
	
	public StringPair(String first,String second)
	{
		this.first = first;
		this.second = second;
	}
	
	public final String getFirst(){return first;}
	public final String getSecond(){return second;}
}

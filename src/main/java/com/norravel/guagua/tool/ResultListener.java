/*
 * Callback interface that hands a single int result to its implementer.
 */
package com.norravel.guagua.tool;

public interface ResultListener {
	
	public void onResult(int result);
	
}

/*
 * Keeps app settings and message counters in the private shared-preferences file "guagua". The
 * counters are a running total and a free-message total, plus per-month copies that are zeroed
 * once the stored month differs from the current one. Every counter method locks on the same
 * interned string literal, so recording a sent message and reading counts do not interleave, and
 * the readers run the month check first. Boolean settings are saved as the strings "true" or
 * "false" and parsed back on read.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norravel.guagua.activity.R;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;

public final class PreferencesStore
{ 
	public static int getTotalMsgNum(){
		 
		synchronized("MSG_NUM_LOCK"){
			
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
			
			resetMonthlyCountsIfNeeded(prefs);
			int number = prefs.getInt("TOTAL_MSG_NUM", 0);
			return number;
		}
	}
	
	/**
	 * Returns the new free total when isFree, else 0. Example: with TOTAL_FREE_MSG_NUM at 4 and
	 * isFree true, both general and both free counters rise by one and 5 is returned.
	 */
	public static int recordSentMessage(boolean isFree)
	{
		int num = 0;
		synchronized("MSG_NUM_LOCK"){
			
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
			int totalNum = prefs.getInt("TOTAL_MSG_NUM", 0);
			int totalFreeNum = prefs.getInt("TOTAL_FREE_MSG_NUM", 0);
			
			int numInMonth = prefs.getInt("MSG_NUM_IN_MONTH", 0);
			int freeNumInMonth = prefs.getInt("FREE_MSG_NUM_IN_MONTH", 0);
			
			// Date.getMonth gives 0 to 11; the monthly counts restart from zero whenever it
			// differs from the stored month.
			int recordMonth = prefs.getInt("RECORD_MONTH", 0);
			Date sysdate = new Date(System.currentTimeMillis());
			
			if ( recordMonth != sysdate.getMonth() )
			{
				recordMonth = sysdate.getMonth();
				numInMonth = 0;
				freeNumInMonth = 0;
			}
			
			numInMonth++;
			if ( isFree ) freeNumInMonth++;
			totalNum++;
			if ( isFree ) totalFreeNum++;
			
			Editor editor = prefs.edit();
			editor.putInt("TOTAL_MSG_NUM", totalNum);
			editor.putInt("RECORD_MONTH", recordMonth);
			editor.putInt("MSG_NUM_IN_MONTH", numInMonth);
			editor.putInt("TOTAL_FREE_MSG_NUM", totalFreeNum);
			editor.putInt("FREE_MSG_NUM_IN_MONTH", freeNumInMonth);
			
			// commit writes synchronously, so the new counts are stored before the lock is
			// released.
			editor.commit();
			
			num = isFree ? totalFreeNum : 0;
		}
		
		return num;
	}
	
	/**
	 * Called only while MSG_NUM_LOCK is held. A missing month defaults to the current one, so the
	 * first read stores nothing.
	 */
	private static void resetMonthlyCountsIfNeeded(SharedPreferences prefs)
	{
		Date sysdate = new Date(System.currentTimeMillis());
		int recordMonth = prefs.getInt("RECORD_MONTH", sysdate.getMonth());
		
		if ( recordMonth != sysdate.getMonth() )
		{
			Editor editor = prefs.edit();
			editor.putInt("RECORD_MONTH", sysdate.getMonth());
			editor.putInt("MSG_NUM_IN_MONTH", 0);
			editor.putInt("FREE_MSG_NUM_IN_MONTH", 0);
			editor.commit();
		}
	}
	
	public static void putPreference(String key,String value){
		
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void removePreference(String key){
		
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Joins the entries with commas and drops the trailing comma, so [a, b] is saved as "a,b". An
	 * empty list returns early and leaves any saved value in place.
	 */
	public static void saveFriendAddressList(List list){

		StringBuffer address = new StringBuffer();
		
		if ( list.size() == 0) return ;
		
		Iterator it = list.iterator();
		while( it.hasNext() ){
			
			address.append((String)it.next()).append(",");
		}
		
		int pos = address.length();
    	address = address.delete(pos-1,pos );
    	
		putPreference("FRIEND_ADDRESS_LISTS", address.toString());
	}
	
	public static int getTotalFreeMsgNum(){
		
		synchronized("MSG_NUM_LOCK"){
			
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
			resetMonthlyCountsIfNeeded(prefs);
			int number = prefs.getInt("TOTAL_FREE_MSG_NUM", 0);
			return number;
		}
	}
	
	public static String getPreferenceString(String key,String defaultValue){
		
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
		String value = prefs.getString(key, defaultValue);
		return value;
	}
	
	public static void setStatusBarNotify(boolean flag ){
		
		putPreference("STATUS_BAR_NOTIFY", String.valueOf(flag));
	}
	
	public static int getMsgNumInMonth(){
		 
		synchronized("MSG_NUM_LOCK"){
			
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
			resetMonthlyCountsIfNeeded(prefs);
			int number = prefs.getInt("MSG_NUM_IN_MONTH", 0);
			return number;
		}
	}
	
	public static void setRemindJump(boolean flag ){
		
		putPreference("REMIND_JUMP_INFO", String.valueOf(flag));
	}
	
	public static int getFreeMsgNumInMonth(){
		
		synchronized("MSG_NUM_LOCK"){
			
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
			resetMonthlyCountsIfNeeded(prefs);
			int number = prefs.getInt("FREE_MSG_NUM_IN_MONTH", 0);
			return number;
		}
	}
	
	public static void setRemindShock(boolean flag ){
		
		putPreference("REMIND_REMIND_SHOCK", String.valueOf(flag));
	}

	public static void setRemindAudio(boolean flag ){
		
		putPreference("REMIND_REMIND_AUDIO", String.valueOf(flag));
	}
	
	public static boolean isStatusBarNotify(){
		
		// Defaults to true when unset; any stored text other than "true", ignoring case, reads as
		// false.
		return Boolean.parseBoolean( getPreferenceString("STATUS_BAR_NOTIFY",String.valueOf(true)) );
	}
	
	public static boolean isRemindJump(){
		
		return Boolean.parseBoolean( getPreferenceString("REMIND_JUMP_INFO",String.valueOf(true)) );
	}
	
	public static boolean isRemindShock(){
		
		// Unlike the other reminder flags, this one defaults to false.
		return Boolean.parseBoolean( getPreferenceString("REMIND_REMIND_SHOCK",String.valueOf(false)) );
	}
	
	public static boolean isRemindAudio(){
		
		return Boolean.parseBoolean( getPreferenceString("REMIND_REMIND_AUDIO",String.valueOf(true)) );
	}
	
	public static String getRingName(){
		
		String name = getPreferenceString("RING_NAME", AppContext.getContext().getResources().getString(R.string.defult_ring));
		
		return name;
	}
	
	public static int getFontSizeValue(){
		
		// The stored text is compared with string resources: da gives 20, zhong (also the default)
		// gives 17, anything else 15.
		String font = getPreferenceString("FONT_SIZE", AppContext.getContext().getString(R.string.zhong));
		int size = 15;
		
		if( font.equals(AppContext.getContext().getString(R.string.da)) )
		       size = 20;
		else if( font.equals(AppContext.getContext().getString(R.string.zhong)) )
		       size = 17;
		
		return size;
	}
	
	/**
	 * Stored as an int rather than a string, so it is read directly; defaults to index 0.
	 */
	public static int getSkinSelectItem(){
		
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("guagua", Context.MODE_PRIVATE);
		int index = prefs.getInt("SKIN_SELECT_ITEM", 0);
		
		return index;
	}
}

/*
 * Shows the stored message counts: this month's total and free counts, and the all-time total and
 * free counts, each formatted through a string resource with a value from PreferencesStore. It
 * also tints the top bar to match the stored skin choice. The counts are set only in onCreate.
 * onRestart re-applies only the skin, so a skin changed on another screen shows on return.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravel.guagua.tool.PreferencesStore;

public class MCountActivity extends Activity{
	/**
	 * The two "Current" views hold the monthly counts and the other two the all-time totals; each
	 * pair shares the same two format strings.
	 */
	private TextView allCountCurrent,freeCountCurrent,allCount,freeCount;
	private RelativeLayout topBar;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);  
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_count);
		topBar = (RelativeLayout) this.findViewById(R.id.bar_top);
		allCountCurrent = (TextView) findViewById(R.id.all_count_current);
		freeCountCurrent = (TextView) findViewById(R.id.free_count_current);
		
		allCount = (TextView) findViewById(R.id.all_count);
		freeCount = (TextView) findViewById(R.id.free_count);
		
		allCountCurrent.setText(String.format(getString(R.string.send_count_all), PreferencesStore.getMsgNumInMonth()));
		
		freeCountCurrent.setText(String.format(getString(R.string.send_count_sms), PreferencesStore.getFreeMsgNumInMonth()));
		
		allCount.setText(String.format(getString(R.string.send_count_all), PreferencesStore.getTotalMsgNum()));
		
		freeCount.setText(String.format(getString(R.string.send_count_sms), PreferencesStore.getTotalFreeMsgNum()));
		
		// Skins 0 and 1 have their own bar drawable; any other value, including one out of range,
		// falls to the third drawable.
		int type=PreferencesStore.getSkinSelectItem();
        if(type==0)
        	topBar.setBackgroundResource(R.drawable.bar_top);
        else if(type==1)
        	topBar.setBackgroundResource(R.drawable.bar_top_i);
        else
        	topBar.setBackgroundResource(R.drawable.bar_top_ii);   
	}
	@Override
	protected void onRestart() {
		// Repeats the skin choice from onCreate; the counts are not read again here.
		int type = PreferencesStore.getSkinSelectItem();
		if (type == 0)
			topBar.setBackgroundResource(R.drawable.bar_top);
		else if (type == 1)
			topBar.setBackgroundResource(R.drawable.bar_top_i);
		else
			topBar.setBackgroundResource(R.drawable.bar_top_ii);
        super.onRestart();
    }
	
	
}

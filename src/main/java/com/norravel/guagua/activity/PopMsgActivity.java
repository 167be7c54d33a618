package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PlaceItem;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

public class PopMsgActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1); //无头 去除标题栏
		setContentView(R.layout.msg_notice);
		callButton = (Button) findViewById(R.id.pop_call_btn);
		replyButton = (Button) findViewById(R.id.pop_reply_btn);
		lastButton = (Button) findViewById(R.id.last_item);
		nextButton = (Button) findViewById(R.id.next_item);
		replyEdit = (EditText) findViewById(R.id.pop_reply_msg_edit);
		messageGallery = (AppGallery) findViewById(R.id.msg_popu_list);
		messageAdapter = new MessageAdapter(this);
		messageGallery.setAdapter(messageAdapter);
		messageGallery.setOnTouchListener(this);
		callButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		replyEdit.setOnClickListener(this);

		// Registered here and unregistered in onDestroy. The two must stay paired, since
		// unregistering a receiver that was never registered throws.
		IntentFilter intentfilter = new IntentFilter("com.norravel.guagua.activity.POPSMS");
		IntentFilter intentfilter1 = new IntentFilter("com.norravel.guagua.activity.POPMMS");
		registerReceiver(smsReceiver, intentfilter);
		registerReceiver(mmsReceiver, intentfilter1);
		updateNavButtons();

		applySkin();
	} 
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		unregisterReceiver(mmsReceiver);
		super.onDestroy();
		
	}


	/**
	 * Called before the gallery handles the event, so it sees the selection as of this touch.
	 * Returning false leaves the gesture to the gallery.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		updateNavButtons();
		return false;
	}
	
	private PlaceItem getSelectedMessage() {
		return (PlaceItem)messageAdapter.getItem(messageGallery.getSelectedItemPosition());
	}

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		return;
	}
	

	/**
	 * Field initializers run at construction, so both receivers exist before onCreate registers
	 * them.
	 */
	private final BroadcastReceiver smsReceiver = new PopSmsReceiver(this);
	private final BroadcastReceiver mmsReceiver = new PopMmsReceiver(this);
	private AppGallery messageGallery;
	private Button callButton;
	private Button replyButton;
	private EditText replyEdit;
	MessageAdapter messageAdapter;
	private Button lastButton, nextButton;

	private void applySkin() {
		int skin_i = PreferencesStore.getSkinSelectItem();
		
		if(skin_i == 0){
			callButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			replyButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		}else{
			callButton.setBackgroundResource(skin_i == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
			replyButton.setBackgroundResource(skin_i == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
		}
	}

	/**
	 * Shows "last" only when an earlier item exists and "next" only when a later one does. With 3
	 * items, position 0 shows next, 1 shows both and 2 shows last. With no items no branch
	 * matches, and the buttons keep their state.
	 */
	final void updateNavButtons() {
		int i = messageAdapter.getCount();
		int j = messageGallery.getSelectedItemPosition();
		if (i == 1) {
			lastButton.setVisibility(Button.GONE);
			nextButton.setVisibility(Button.GONE);
		}
		if ((j > 0) && (j < i - 1)){
			lastButton.setVisibility(Button.VISIBLE);
			nextButton.setVisibility(Button.VISIBLE);
		}
		if ((j == 0) && (j < i - 1)){
			lastButton.setVisibility(Button.GONE);
			nextButton.setVisibility(Button.VISIBLE);
		}
		if ((j > 0) && (j == i - 1)){
			lastButton.setVisibility(Button.VISIBLE);
			nextButton.setVisibility(Button.GONE);
		}
		
		
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pop_reply_btn:
			String s1 = replyEdit.getText().toString();
			if (s1 == null || s1.length() == 0) {
                showToast(getString(R.string.send_data));
                break;
            }
			SmsRecord smsmessage2 = new SmsRecord();
            smsmessage2.setAddress(getSelectedMessage().getAddress());
            smsmessage2.setBody(s1);
            SmsSender.sendAsync(smsmessage2);
            // Marked read before removal, because once the item is removed the same position
            // points at the following message.
            messageAdapter.markRead(messageGallery.getSelectedItemPosition());
            messageAdapter.removeItem(messageGallery.getSelectedItemPosition());
            replyEdit.setText("");
            updateNavButtons();
            showToast(getString(R.string.fastreply_send));
			break;
		case R.id.pop_call_btn:
			AppUtils.dialPhone(this, getSelectedMessage().getAddress());
			break;
			
		case R.id.last_item:
			// The ends are guarded by updateNavButtons hiding the button there.
			messageGallery.setSelection(messageGallery.getSelectedItemPosition() - 1);
			updateNavButtons();
			break;
		case R.id.next_item:
			messageGallery.setSelection(messageGallery.getSelectedItemPosition() + 1);
			updateNavButtons();
			break;

		}
				
	}
	protected void onRestart() {
		applySkin();
		super.onRestart();
	}

}

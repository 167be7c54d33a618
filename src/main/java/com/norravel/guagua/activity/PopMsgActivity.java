/*
 * Shows popped-up messages one at a time in a gallery backed by MessageAdapter. The user can step
 * to the previous or next item, call the sender, or send a typed quick reply. Two broadcast
 * receivers built with this activity are registered in onCreate for the POPSMS and POPMMS actions
 * and unregistered in onDestroy. updateNavButtons derives the arrows' visibility from the selected
 * position and the item count after each navigation, reply and gallery touch. A reply is sent
 * through SmsSender.sendAsync, after which the message is marked read and removed from the
 * adapter.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PopupMessage;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.SmsRecord;
import com.norravel.guagua.tool.SmsSender;

public class PopMsgActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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

		// Both actions are this app's own strings, one per receiver.
		IntentFilter smsFilter = new IntentFilter("com.norravel.guagua.activity.POPSMS");
		IntentFilter mmsFilter = new IntentFilter("com.norravel.guagua.activity.POPMMS");
		registerReceiver(smsReceiver, smsFilter);
		registerReceiver(mmsReceiver, mmsFilter);
		updateNavButtons();

		applySkin();
	} 
	protected void onDestroy() {
		// Each receiver registered in onCreate must be unregistered here, or Android reports it as
		// leaked when the activity goes away.
		unregisterReceiver(smsReceiver);
		unregisterReceiver(mmsReceiver);
		super.onDestroy();
		
	}


	/**
	 * Returning false leaves the gallery to handle the touch itself. Because a touch listener runs
	 * before the view's own handling, the arrows reflect the selection as it was when the touch
	 * arrived.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		updateNavButtons();
		return false;
	}
	
	/**
	 * The gallery's selected position indexes the adapter directly; the item is cast to
	 * PopupMessage.
	 */
	private PopupMessage getSelectedMessage() {
		return (PopupMessage)messageAdapter.getItem(messageGallery.getSelectedItemPosition());
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		return;
	}
	

	private final BroadcastReceiver smsReceiver = new PopSmsReceiver(this);
	private final BroadcastReceiver mmsReceiver = new PopMmsReceiver(this);
	private AppGallery messageGallery;
	private Button callButton;
	private Button replyButton;
	private EditText replyEdit;
	MessageAdapter messageAdapter;
	private Button lastButton, nextButton;

	private void applySkin() {
		int skin = PreferencesStore.getSkinSelectItem();
		
		if(skin == 0){
			callButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
			replyButton.setBackgroundResource(R.drawable.button_btn_bg_normal);
		}else{
			callButton.setBackgroundResource(skin == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
			replyButton.setBackgroundResource(skin == 1 ? R.drawable.button_btn_bg_normal_i : R.drawable.button_btn_bg_normal_ii);
		}
	}

	/**
	 * With count 5: position 0 hides previous and shows next, 2 shows both, and 4 shows previous
	 * and hides next. With count 1, both are hidden and no later case matches. A position that
	 * fits no case keeps whatever visibility it had.
	 */
	final void updateNavButtons() {
		int count = messageAdapter.getCount();
		int position = messageGallery.getSelectedItemPosition();
		if (count == 1) {
			lastButton.setVisibility(Button.GONE);
			nextButton.setVisibility(Button.GONE);
		}
		if ((position > 0) && (position < count - 1)){
			lastButton.setVisibility(Button.VISIBLE);
			nextButton.setVisibility(Button.VISIBLE);
		}
		if ((position == 0) && (position < count - 1)){
			lastButton.setVisibility(Button.GONE);
			nextButton.setVisibility(Button.VISIBLE);
		}
		if ((position > 0) && (position == count - 1)){
			lastButton.setVisibility(Button.VISIBLE);
			nextButton.setVisibility(Button.GONE);
		}
		
		
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pop_reply_btn:
			String reply = replyEdit.getText().toString();
			// An empty reply only shows a toast and sends nothing.
			if (reply == null || reply.length() == 0) {
                showToast(getString(R.string.send_data));
                break;
            }
			SmsRecord sms = new SmsRecord();
            sms.setAddress(getSelectedMessage().getAddress());
            sms.setBody(reply);
            SmsSender.sendAsync(sms);
            // Marking read comes before removal, because both use the selected position and
            // removal shifts the items after it.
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
			// The previous arrow is shown only when position is above 0, so the step stays within
			// the list while it is visible.
			messageGallery.setSelection(messageGallery.getSelectedItemPosition() - 1);
			updateNavButtons();
			break;
		case R.id.next_item:
			messageGallery.setSelection(messageGallery.getSelectedItemPosition() + 1);
			updateNavButtons();
			break;

		}
				
	}
	/**
	 * Reapplies the skin when the activity returns from being stopped.
	 */
	protected void onRestart() {
		applySkin();
		super.onRestart();
	}

}

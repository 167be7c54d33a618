/*
 * A bar with four buttons: select all, cancel all, invert and delete. Each press is forwarded to
 * the handler set through setHandler as message 11, with the button's index 0–3 as the message
 * object. ConversationActivity.handleDeleteMenuItem reads the same 0–3 order.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norravel.guagua.R;

public class DeleteMenuLayout extends LinearLayout implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater inflater;
	private Button selectAllButton;
	private Button cancelAllButton;
	private Button invertButton;
	private Button deleteButton;
	private Handler handler;
	
	public DeleteMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the buttons straight into this layout as its children.
		inflater.inflate(R.layout.delete_item_layout, this, true);
		selectAllButton = (Button) this.findViewById(R.id.selection_all);
		cancelAllButton = (Button) this.findViewById(R.id.esc_all);
		invertButton = (Button) this.findViewById(R.id.invert_selection);
		deleteButton = (Button) this.findViewById(R.id.delete_selection);
		
		selectAllButton.setOnClickListener(this);
		cancelAllButton.setOnClickListener(this);
		invertButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Must be called before any button is pressed; until then the handler is null.
	 */
	public final void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * Select all is not affected and stays enabled.
	 */
	public final void setButtonsEnabled(boolean enabled) {
		cancelAllButton.setEnabled(enabled);
		invertButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
	
	// Sends message 11 with the index of the pressed button as its object.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selection_all:
			handler.sendMessage(handler.obtainMessage(11, Integer.valueOf(0)));
			break;
		case R.id.esc_all:
			handler.sendMessage(handler.obtainMessage(11, Integer.valueOf(1)));
			break;
		case R.id.invert_selection:
			handler.sendMessage(handler.obtainMessage(11, Integer.valueOf(2)));
			break;
		case R.id.delete_selection:
			handler.sendMessage(handler.obtainMessage(11, Integer.valueOf(3)));
			break;
		default:
			break;
		}
	}

}

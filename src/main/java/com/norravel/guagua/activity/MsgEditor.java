/*
 * A compound view for composing and sending a message: it inflates msg_editor into itself, wires
 * the attach and send buttons, and keeps a MessageSession that collects text, attachments and
 * recipients. The attach button opens an AttachMenuPopup. The host activity hands the results of
 * the screens it launched to handleActivityResult, which fills the text box or passes a file to
 * attachFile. Send copies the text and recipients into the session, calls send and then reset, and
 * clears the attachment area. Recipients come from setRecipients and setRecipient.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.MessageSession;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ResultHandler;
import com.norravel.guagua.tool.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgEditor extends LinearLayout implements View.OnClickListener {

	ImageButton attachButton = null;
	EditText textEditor = null;
	private ImageButton sendButton = null;
	/**
	 * setRecipients replaces this with the caller's list, and the send button may then add to that
	 * same list.
	 */
	private List recipients = new ArrayList();
	/**
	 * Added to the list on send if it is not already present.
	 */
	private String recipient;
	Activity activity = null;
	private Context appContext = null;
	LinearLayout attachContainer = null;
	AttachmentView attachmentView = null;
	MessageSession messageSender;
	/**
	 * Given to the attach menu so the menu can send messages back to this editor.
	 */
	private Handler handler = new EditorHandler(this);
	private RelativeLayout bottomBar;
	private AttachMenuPopup attachMenu;

	public MsgEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		this.appContext = context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below finds them.
        inflater.inflate(R.layout.msg_editor, this, true);
        attachButton = (ImageButton) findViewById(R.id.attach_buttonss);
        sendButton = (ImageButton) findViewById(R.id.send_buttonss);
        textEditor = (EditText) findViewById(R.id.text_editorss);
        bottomBar=(RelativeLayout) findViewById(R.id.edit_bottomss);
        attachContainer = 
        (LinearLayout)findViewById(R.id.attach_view_container);
        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        messageSender = new MessageSession();
        attachmentView = new AttachmentView(this, appContext);
        attachmentView.setOnAddListener(new AttachmentAddListener(this));
        attachmentView.setOnRemoveListener(new AttachmentRemoveListener(this));
        // Skins 0 and 1 get their own button and bar images; every other value gets the third set.
        int skin=PreferencesStore.getSkinSelectItem();
        if(skin==0){
        	attachButton.setBackgroundResource(R.drawable.button_add_atachment);
        	sendButton.setBackgroundResource(R.drawable.button_edit_send);
        	bottomBar.setBackgroundResource(R.drawable.bar_bottom);
        }else if(skin==1){
        	attachButton.setBackgroundResource(R.drawable.button_add_atachment_i);
        	sendButton.setBackgroundResource(R.drawable.button_edit_send_i);
        	bottomBar.setBackgroundResource(R.drawable.bar_bottom_i);
        }else{
        	attachButton.setBackgroundResource(R.drawable.button_add_atachment_ii);
        	sendButton.setBackgroundResource(R.drawable.button_edit_send_ii);
        	bottomBar.setBackgroundResource(R.drawable.bar_bottom_ii);
        }
        
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int[] images = new int[]{R.drawable.happy, R.drawable.fest_icon, R.drawable.mms_picture, R.drawable.mms_take_picture, R.drawable.mms_veido, R.drawable.mms_affix_icon, R.drawable.gif_preview_ico};
		String[] names = activity.getResources().getStringArray(R.array.newmessage_array);
		attachMenu = new AttachMenuPopup(activity, handler, images, names);
	}
	private void attachFile(final String path) {
		// Null or empty paths are ignored, as are files over 10 MiB (10 × 1024 × 1024 = 10,485,760
		// bytes), which get a toast. File.length is 0 for a missing file, so a missing path passes
		// the size check.
		if (path == null||path.equals("")) {
			return;
		}
		File file = new File(path);
		if (file.length() > 1024 * 1024 * 10) {
			Toast.makeText(activity, R.string.too_large_file, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The attach button stays disabled after one attachment until a successful send turns it
		// back on.
		this.attachButton.setEnabled(false);
		final String filename = file.getName();
		ShareHelper.recordAttachmentSize(file.length());
		int attachType = ((Integer)ShareHelper.getFileInfo(activity,path).get("type")).intValue();
		messageSender.attachFile(path, filename);
		// The view is filled from the session's attachment, so it shows what the session actually
		// holds.
		attachmentView.showAttachments(messageSender.getAttachment());
		attachContainer.addView(attachmentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}

	public final void resetMessage() {
		// Removes the send callback that setSendCallback installed.
		messageSender.clearHandler();
	}

	public final void handleActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Results other than RESULT_OK are dropped before data is read.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 1: {
			textEditor.setText(data.getStringExtra("content"));
			// Moves the cursor to the end of the new text.
			this.textEditor.setSelection(textEditor.getText().toString()
					.length());
			// an emotion name in the result replaces the text as well
			String resultData = data.getStringExtra("gifName");
			if (resultData != null && resultData.length() != 0) {
				this.textEditor.setText(resultData);
				this.textEditor.setSelection(textEditor.getText().toString()
						.length());
			}
		}
			break;
		// Picker results come back as a content Uri and are turned into a file path before
		// attaching.
		case 2: {
			Uri uri = data.getData();
			String path = AppUtils.getPathFromUri(appContext, uri);
			this.attachFile(path);
		}
			break;
		case 3:
			// This request uses the path the attach menu recorded itself rather than the returned
			// intent.
			attachFile(this.attachMenu.getSelectedPath());
			break;
		case 4: {
			Uri uri = data.getData();
			String path =AppUtils.getPathFromUri(appContext, uri);
			this.attachFile(path);
		}
			break;
		case 5: {
			// The picker returns the path directly in the "filepath" extra.
			String path = data.getStringExtra("filepath");
			this.attachFile(path);
		}
			break;
		case 6: {
			// An empty or missing name leaves the text unchanged.
			String resultData = data.getStringExtra("gifName");
			if (resultData == null || resultData.length() == 0) {
				return;
			} else {		
				this.textEditor.setText(resultData);
				this.textEditor.setSelection(textEditor.getText().toString()
						.length());
			}
		}
		break;
		case 7: {
			// A recording is sent as soon as it returns, to the recipients list as it stands.
			// Unlike the send button, this path does not add the single recipient and does not
			// touch the attachment view or the text box.
			final String recordPath = data.getStringExtra("recordPath");
			if (recordPath == null)
				return;
			File file = new File(recordPath);
			// Applies the same 10 MiB limit as attachFile.
			if (file.length() > 1024 * 1024 * 10) {
				Toast.makeText(activity, R.string.too_large_file, Toast.LENGTH_LONG).show();
				return;
			}
			final String recordName = file.getName();
			ShareHelper.recordAttachmentSize(file.length());
			messageSender.attachFile(recordPath, recordName);
			messageSender.setRecipients(recipients);
			messageSender.send();			
			messageSender.reset();
		}
		break;
		}
	}
	public final void setSendCallback(final ResultHandler handler) {
		messageSender.setHandler(handler);
	}

	public final void setRecipient(final String recipient) {
		this.recipient = recipient;
	}
	public final void setRecipients(final List list) {
		this.recipients = list;
	}
	public final void setBodyText(final String text) {
		this.textEditor.setText(text);
	}
	// Inserts at the cursor; with no cursor yet, at the start.
	public final void insertText(final String text) {
		this.textEditor.getText().insert(Math.max(textEditor.getSelectionStart(), 0), text);
	}

	public void onClick(View v) {
		// With no recipients only the attach button is blocked here; send falls through to its own
		// check, which can still go ahead when a single recipient was set.
		if(recipients.isEmpty())
		{
			switch(v.getId()){
			case R.id.attach_buttonss:
				Toast.makeText(activity, activity.getResources().getString(R.string.input_contact),Toast.LENGTH_LONG).show();
				return;
			}
		}
		switch (v.getId()) {
		case R.id.attach_buttonss:
			attachMenu.show();
			break;
		case R.id.send_buttonss:
			// The single recipient is merged in before the emptiness check, so it alone is enough
			// to send.
			if(recipient != null &&!recipients.contains(recipient))
				recipients.add(recipient);

			Editable text = textEditor.getText();
			if (text != null) {
				messageSender.setText(text.toString());
			}
			if (recipients.isEmpty()) {
				Toast.makeText(getContext(), getResources().getString(R.string.input_contact),Toast.LENGTH_LONG).show();
			} else {
				// Sends only when the session has text or an attachment; otherwise a toast is
				// shown and nothing is cleared.
				if (!messageSender.isContentEmpty()) {
					messageSender.setRecipients(recipients);
					messageSender.send();
					messageSender.reset();
					// After sending, the attach button is enabled again and the attachment area
					// and text box are cleared for the next message.
					this.attachButton.setEnabled(true);
					this.attachmentView.clearAttachments();
					attachContainer.removeAllViews();
					textEditor.setText("");
				}else{
					Toast.makeText(getContext(), getResources().getString(R.string.empty_news),	Toast.LENGTH_LONG).show();
				}
			}
			break;
		
		default:
			break;
		}
	}
}

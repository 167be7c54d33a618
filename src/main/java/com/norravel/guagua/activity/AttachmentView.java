/*
 * Builds the editor's attachment row from the attachment_view layout and fills it from an
 * Attachment. showAttachments moves the row out of any parent and sets its icon, name and size; it
 * does not add the row anywhere, so the caller places it. clearAttachments blanks the fields but
 * keeps the row and its listeners for reuse.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravel.guagua.attach.Attachment;

/**
 * The editor's attachment row: icon, name, size and a remove button. A tap on the icon goes to
 * the add listener, the remove button to the remove listener.
 */
final class AttachmentView extends LinearLayout {
	final MsgEditor editor;
	private final ImageView icon;
	private final TextView name;
	private final TextView size;
	private final ImageButton remove;

	AttachmentView(MsgEditor msgEditor, Context context) {
		super(context);
		editor = msgEditor;
		// With attachToRoot true the inflated children go inside this LinearLayout, so the
		// findViewById calls below search this row.
		LayoutInflater.from(context).inflate(R.layout.attachment_view, this, true);
		icon = (ImageView) findViewById(R.id.file_ico);
		name = (TextView) findViewById(R.id.file_name);
		size = (TextView) findViewById(R.id.file_data);
		remove = (ImageButton) findViewById(R.id.attachment_remove);
	}

	/**
	 * Leaves its old container first, so a replaced attachment can be added again.
	 */
	public final void showAttachments(Attachment attachment) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		icon.setImageBitmap(attachment.getIcon(editor.activity));
		name.setText(attachment.getName());
		// The size is boxed to Double for the format string's varargs and shown in kilobytes as
		// getSizeKb returns it.
		size.setText(String.format(getContext().getString(R.string.newmessage_filesize), Double.valueOf(attachment.getSizeKb())));
	}

	public final void clearAttachments() {
		icon.setImageBitmap(null);
		name.setText("");
		size.setText("");
	}

	public final void setOnAddListener(View.OnClickListener listener) {
		icon.setOnClickListener(listener);
	}

	public final void setOnRemoveListener(View.OnClickListener listener) {
		remove.setOnClickListener(listener);
	}
}

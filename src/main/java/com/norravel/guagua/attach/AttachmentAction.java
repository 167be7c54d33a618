package com.norravel.guagua.attach;

import android.app.Activity;

/**
 * Base for an action on a message item; the label is never null or empty.
 */
public abstract class AttachmentAction{
	protected String label;

	public AttachmentAction(String label){
		// fall back to a default label when none is given
		if ((label == null) || (label.equals(""))){
			label = "unknown comand";
		}
		this.label = label;
	}

	public final String getLabel(){
		return label;
	}
	public abstract void execute(Activity activity);
}

/*
 * Collects message text, one attachment and a recipient list, then sends them on a background
 * thread through SendTask. When there are no recipients or nothing to send, send instead posts a
 * result straight to the registered handler. The handler field is shared with SendTask, which
 * reads it when it sends; its setters are synchronized with notifyHandler.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.norravel.guagua.attach.Attachment;

import java.io.File;
import java.util.List;

public final class MessageSession
{
	private String text = null;
	private Attachment attachment = null;
	private List recipients = null;
	private final Context context = AppContext.getContext();
	ResultHandler handler = null;
	
	/**
	 * Posts what, arg1, arg2 and obj all set to zero; obj must be an Integer because ResultHandler
	 * unboxes it.
	 */
	private synchronized void notifyHandler()
	{    
		if (handler != null) {
			Message msg = 
				handler.obtainMessage(
						0, 0, 0, new Integer(0));
			handler.sendMessage(msg);
		}
	}
	
	public final synchronized void clearHandler() {
		handler = null;
	}
	
	public final synchronized void setHandler(ResultHandler resultHandler) {
		handler = resultHandler;
	}
	
	public final void setText(String str){
		text = str;
	}
	
	public final void attachFile(String path,String fileName)
	{
		// The path must be non-null and non-empty and fileName non-null. The shown name comes from
		// the File itself, and when the check fails any earlier attachment stays.
		boolean hasFile = (path == null || path.equals("") || fileName == null ? false : true);

		if(hasFile){
			File file= new File(path);
			attachment = MediaItemFactory.getInstance().createItem(
							Uri.fromFile(file), file.getName(), file.length());
			attachment.setState(0);
		}
	}
	
	public final void setRecipients(List list){
		recipients = list;
	}
	
	public final void send(){
		
		List addressList = recipients;
		if(addressList == null || addressList.isEmpty()) {
		
			notifyHandler();
		    return ;
		}
		else if(isContentEmpty()){
			
			notifyHandler();
			return ;
		}
		
		SmsRecord request = new SmsRecord();
		request.setBody(text);
		request.setAttachment(attachment);
		
		// The task holds this session, so it sends through whatever handler is set when the thread
		// runs.
		SendTask task = new SendTask(this,addressList,request);
		new Thread(task).start();
		return ;
	}
	
	public final boolean isContentEmpty(){
		return attachment == null && (text == null || text.equals(""));
	}
	
	public final Attachment getAttachment(){
		return attachment;
	}
						
	public final void reset(){
		attachment = null;
		text= "";
		recipients = null;
	}
	
	public final void clearAttachment(){
		attachment = null;
	}
	
	protected final void finalize()
	throws Throwable{
		super.finalize();
	}
}

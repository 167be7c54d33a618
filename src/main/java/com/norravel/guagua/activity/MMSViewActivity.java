/*
 * Loads the parts of one MMS message, chosen by the "pdu_id" intent extra, from
 * StoragePaths.mmsContentUri and lays them out as a SMIL presentation. onCreate reads each part
 * row: text parts and decoded image parts go into partMap under a content id, and a SMIL part
 * becomes smilPresentation. addPartViews then walks the presentation's views, fills each one with
 * the text or bitmap found by id, and adds it to rootLayout. When the query returns no rows, a
 * single notice text is shown instead. Without an intent the activity finishes.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravel.guagua.mms.ImagePart;
import com.norravel.guagua.mms.MmsPart;
import com.norravel.guagua.mms.MmsPartView;
import com.norravel.guagua.mms.SmilPresentation;
import com.norravel.guagua.mms.TextPart;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.StoragePaths;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shows the text and image parts of one MMS message.
 */
public class MMSViewActivity extends Activity {
	/**
	 * Receives either the part views or the single notice text.
	 */
	private LinearLayout rootLayout;
	/**
	 * Stays -1 when the extra is missing, which gives the selection "mid=-1".
	 */
	private int pduId=-1;
    /**
     * Keyed by the content id built in onCreate: the cid without its first and last character, or
     * the content location when the cid is shorter than two characters.
     */
    private HashMap<String, MmsPart> partMap = new HashMap<String, MmsPart>();
    SmilPresentation smilPresentation = null;
    /**
     * Runs only after the cursor loop has filled partMap and smilPresentation; if either is
     * missing nothing is added, so a message without a SMIL part shows an empty layout.
     */
    private void addPartViews() {
    	if((smilPresentation==null)||partMap.isEmpty())
    		return;
    	Iterator <MmsPartView>i = smilPresentation.getParts().iterator();
    	while(i.hasNext()) {
    		MmsPartView view = i.next();
    		final String contentId = view.getContentId();
    		if(contentId!=null) {
	    		TextPart textPart = (TextPart) partMap.get(contentId);
	    		if(textPart==null) {
	    			// If the exact reference is not found, the lookup is retried without the
	    			// extension after the last dot, e.g. "text1.txt" is tried as "text1".
	    			int dotPos = contentId.lastIndexOf('.');
	    			if(dotPos!=-1) {
	    				String tmpId = contentId.substring(0,dotPos);
	    				textPart = (TextPart)partMap.get(tmpId);
	    			}
	    		}
	    		// A view with no matching text part gets empty text but is still added.
	    		view.setText((textPart!=null)?textPart.getText():"");
    		}
    		final String contentLocation = view.getContentLocation();
    		if(contentLocation!=null) {
    			ImagePart imagePart = (ImagePart) partMap.get(contentLocation);
    			if(imagePart==null) {
    				// Uses the same retry as for text, e.g. "pic.jpg" is tried as "pic".
    				int dotPos = contentLocation.lastIndexOf('.');
    				if(dotPos!=-1) {
    					String tmpLocation = contentLocation.substring(0,dotPos);
    					imagePart = (ImagePart)partMap.get(tmpLocation);
    				}
    			}
    			view.setImage((imagePart!=null)?imagePart.getBitmap():null);
    		}
    		// Each view of the presentation is added in presentation order, whether or not a part
    		// matched it.
    		rootLayout.addView(view);
    	}
    }
    private void putPart(String id,MmsPart part) {
    	partMap.put(id, part);
    }
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final Intent myIntent = getIntent();
		if (myIntent != null) {
			// Window features have to be requested before setContentView adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			this.setContentView(R.layout.mms_view);
			rootLayout = (LinearLayout)findViewById(R.id.root);
			pduId = myIntent.getIntExtra("pdu_id",-1);
			final String sql = "mid="+pduId;
			
			ContentResolver contentResolver = MMSViewActivity.this.getContentResolver();
			Cursor cursor = contentResolver.query(StoragePaths.mmsContentUri, null, sql, null, null);
			// A failed query (null cursor) and an empty result both lead to the notice text; the
			// text colour is set twice and the later blue wins.
			if(cursor==null||cursor.getCount()==0) {
				TextView textView = new TextView(MMSViewActivity.this);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(MMSViewActivity.this.getResources().getColor(R.color.black));
				textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
				
				ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(layoutparams);		
				rootLayout.addView(textView);
				textView.setText(getString(R.string.autodown_mms_notification));
				textView.setTextColor(MMSViewActivity.this.getResources().getColor(R.color.blue));
				if (cursor != null)
					cursor.close();
			}else{
				// Each row is one part of the message.
				while(cursor.moveToNext()) {
					final long id = cursor.getLong(cursor
							.getColumnIndex("_id"));
					final String charset = cursor.getString(cursor
							.getColumnIndex("text"));
					final String contentType = cursor.getString(cursor
							.getColumnIndex("ct"));
					final String file = cursor.getString(cursor
							.getColumnIndex("_data"));
					final String sequence = cursor.getString(cursor
							.getColumnIndex("seq"));
					final String charsetValue = cursor.getString(cursor
							.getColumnIndex("chset"));
					final String disposition = cursor.getString(cursor
							.getColumnIndex("cd"));
					final String fileName = cursor.getString(cursor
							.getColumnIndex("fn"));
					final String cid = cursor.getString(cursor
							.getColumnIndex("cid"));

					final String location = cursor.getString(cursor
							.getColumnIndex("cl"));
					final String startS = cursor.getString(cursor
							.getColumnIndex("ctt_s"));
					final String typeS = cursor.getString(cursor
							.getColumnIndex("ctt_t"));
					final String name = cursor.getString(cursor
							.getColumnIndex("name"));
					final String type = cursor.getString(cursor
							.getColumnIndex("ct"));
					// Splits the MIME type on "/", e.g. "image/jpeg" gives "image" and "jpeg";
					// types that are neither text nor image are tested on their second piece, e.g.
					// "application/smil".
					final String typeParts[] = type.split("/");
					// Part data is read through this per-part content URI; only images are opened.
					String uri = "content://mms/part/" + id;
					String[] msgTitlecontents = getResources()
							.getStringArray(R.array.mms_title);
					// Drops the first and last character of the cid, e.g. "<img1>" becomes "img1".
					// Parts are stored under this form; a part without a cid under its location.
					final String contentId = cid == null || cid.length() < 2 ? location : cid.substring(1, cid.length() - 1);
	
					/**
					 * 
					 * 根据类型判断处理
					 */
					if (typeParts[0].equals("text")) {
						final String text = cursor.getString(cursor
								.getColumnIndex("text"));
						putPart(contentId,new TextPart(id,contentType,contentId,text));
					} else if (typeParts[0].equals("image")) {
						InputStream stream = null;
						// A FileNotFoundException leaves stream null, which the check below turns
						// into a skipped part.
						try {
							stream = contentResolver
											.openInputStream(Uri.parse(uri));
						} catch (FileNotFoundException e) {
						}
						// An unreadable image is skipped; the parts after it are still stored.
						if (stream != null) {
							// BitmapFactory returns null for data it cannot decode, so an
							// ImagePart may carry a null bitmap.
							final Bitmap b = BitmapFactory.decodeStream(stream);
							AppUtils.closeQuietly(stream);
							putPart(contentId,new ImagePart(id, contentType,contentId,b));
						}else continue;
					} else if(typeParts[1].equals("smil")) {
						final String text = cursor.getString(cursor
								.getColumnIndex("text"));
						// A later SMIL row would replace an earlier one; the text column holds the
						// SMIL markup.
						smilPresentation = new SmilPresentation(this,text);
					}
				}
				cursor.close();
			}
			// On the empty-result path this returns at once, since smilPresentation is still null.
			addPartViews();
			super.onCreate(savedInstanceState);
	}else  this.finish();
}}

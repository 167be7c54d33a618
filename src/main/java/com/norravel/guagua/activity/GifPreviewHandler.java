/*
 * Handler that ends GifPreviewActivity with a chosen frame. On a message whose what is 8, it turns
 * the Integer index in obj into a frame name (index 3 gives framePrefix + 3 + frameSuffix). It
 * returns that name under gifName with RESULT_OK and then finishes the activity.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norravel.guagua.gifview.GifFrameIds;

final class GifPreviewHandler extends Handler {
	final GifPreviewActivity owner;

	GifPreviewHandler(GifPreviewActivity context) {
		owner = context;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 8) {
			final int index = (Integer) msg.obj;
			final String frameName = GifFrameIds.framePrefix + index + GifFrameIds.frameSuffix;
			final Intent intent = new Intent();
			intent.putExtra("gifName", frameName);
			owner.setResult(Activity.RESULT_OK, intent);
			owner.finish();
		}
		super.handleMessage(msg);
	}

}

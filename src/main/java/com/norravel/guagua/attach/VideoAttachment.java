package com.norravel.guagua.attach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norravel.guagua.activity.R;

public final class VideoAttachment extends Attachment {
	public VideoAttachment(final Uri uri, final String name, final long size) {
		super(uri, name, 4, size);
	}

	@Override
	public final Bitmap getIcon(final Activity activity) {
		// Always the play-button icon, never a frame from the video.
		return BitmapFactory.decodeResource(activity.getResources(), R.drawable.affix_play_btn);
	}
}

package com.norravel.guagua.attach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norravel.guagua.activity.R;

public final class AudioAttachment extends Attachment
{
	public AudioAttachment(Uri uri, String name, long size)
	{
		// Type code 3 marks audio (image uses 0, file 2, video 4).
		super(uri, name, 3, size);
	}

	@Override
	public final void stop() {
		playing = false;
	}

	@Override
	public final void open(final Activity activity){
		playing = true;
	}

	@Override
	public final Bitmap getIcon(final Activity activity) {
		if (playing) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.affix_audio_pause);
		}
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.affix_audio_play);
	}
}

package com.norravel.guagua.attach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Display;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ImageAttachment extends Attachment {
	public ImageAttachment(final Uri uri, final String name, final long size) {
		super(uri, name, 0, size);
	}

	/**
	 * Returns the default icon when uri is null, and null when the stream cannot be opened.
	 */
	@Override
	public final Bitmap getIcon(final Activity activity) {
		Bitmap retBitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		if(uri == null) {
			return super.getIcon(activity);
		}
		InputStream inputStream = null;
		
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException ignoreException) {
		}
		if (inputStream == null) {
			return null;
		}
		final Display display = activity.getWindowManager().getDefaultDisplay();
		int shortSide = 0;
		if (display.getHeight() > display.getWidth())
			shortSide = display.getWidth();
		else
			shortSide = display.getHeight();

		// first pass reads only the bounds to pick a sample size of half the shorter screen side
		BitmapFactory.decodeStream(inputStream, null, options);
		
		// E.g. a 2000x1500 image on a 480-pixel short side targets 240: ratios 9 and 7, so
		// inSampleSize is 9. Sampling applies only when both ratios exceed 1.
		int widthRatio = (int)Math.ceil(options.outWidth / (shortSide / 2.0F));
		int heightRatio = (int)Math.ceil(options.outHeight / (shortSide / 2.0F));
		if ((widthRatio > 1) && (heightRatio > 1)) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = widthRatio;
			} else {
				options.inSampleSize = heightRatio;
			}
		}
		options.inJustDecodeBounds = false;
		
		// The bounds pass consumes the stream, so it is closed and reopened for the real decode.
		closeQuietly(inputStream);
		
		try {
			inputStream = context.getContentResolver().openInputStream(this.uri);
		} catch (FileNotFoundException ignoreException) {
		}
		
		retBitmap = BitmapFactory.decodeStream(inputStream, null, options);
		closeQuietly(inputStream);
		return retBitmap;
	}
}

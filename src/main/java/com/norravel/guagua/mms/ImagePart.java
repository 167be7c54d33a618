/*
 * Adds the decoded picture to the fields every MMS part carries; the bitmap is fixed at
 * construction.
 */
package com.norravel.guagua.mms;

import android.graphics.Bitmap;

/**
 * An image part and its decoded picture.
 */
public class ImagePart extends MmsPart {
	private final Bitmap bitmap;

	public ImagePart(long id, String contentType, String contentId, Bitmap bitmap) {
		super(id, contentType, contentId);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

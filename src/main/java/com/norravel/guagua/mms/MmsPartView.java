/*
 * Vertical layout holding a text view above an image view, with the two src values from its SMIL
 * par. SmilPresentation sets the package-private fields while parsing; setText and setImage fill
 * the two child views.
 */
package com.norravel.guagua.mms;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One SMIL par on screen: its text above its image. The content id is the src of the par's text
 * element and the content location the src of its image element; either is null when absent.
 */
public class MmsPartView extends LinearLayout {
	String contentId;
	String contentLocation;
	private final TextView textView;
	private final ImageView imageView;

	public MmsPartView(Context context) {
		super(context);
		// Vertical orientation plus this add order puts the text above the image.
		setOrientation(VERTICAL);
		textView = new TextView(context);
		imageView = new ImageView(context);
		addView(textView);
		addView(imageView);
	}

	public String getContentId() {
		return contentId;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}

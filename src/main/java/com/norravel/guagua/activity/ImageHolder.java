/*
 * Holds an ImageView for GifListAdapter, together with a reference back to that adapter.
 */
package com.norravel.guagua.activity;

import android.widget.ImageView;

final class ImageHolder {
	final GifListAdapter owner;

	ImageHolder(GifListAdapter owner) {
		this.owner = owner;
	}

	public ImageView image;
}

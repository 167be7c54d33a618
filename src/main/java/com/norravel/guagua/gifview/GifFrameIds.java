/*
 * Maps a GIF smiley's index to its drawable resource and gives the text markers around it.
 */
package com.norravel.guagua.gifview;

import com.norravel.guagua.R;

/**
 * The GIF smileys, by index. In message text a GIF is sent as framePrefix + index + frameSuffix,
 * e.g. "[gif:4]".
 */
public final class GifFrameIds {
	public static final String framePrefix = "[gif:";
	public static final String frameSuffix = "]";

	private static final int[] frames = { R.drawable.gif_01, R.drawable.gif_02, R.drawable.gif_03,
			R.drawable.gif_04, R.drawable.gif_05, R.drawable.gif_06, R.drawable.gif_07,
			R.drawable.gif_08, R.drawable.gif_09 };

	public static int getFrameCount() {
		return frames.length;
	}

	public static int getFrameResId(int index) {
		// Indexes are 0-based: index 0 is gif_01 and 8 is gif_09; anything outside 0 to 8 throws.
		return frames[index];
	}
}

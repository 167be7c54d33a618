/*
 * Lists GifView's scaling modes; COVER is the only one.
 */
package com.norravel.guagua.gifview;

/**
 * How GifView fits its image: COVER scales it to fill the view, keeping its proportions.
 */
public enum DrawMode {
	COVER
}

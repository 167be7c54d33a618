/*
 * Draws a GIF resource as a Movie, or as a bitmap when it is not one, scaled to cover the view.
 * play starts a clock that onDraw turns into a frame time, redrawing every 100 ms while playing.
 */
package com.norravel.guagua.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one GIF resource. load() decodes it and shows its first frame; play() animates it.
 * A resource that is not a GIF is shown as a still bitmap.
 */
public class GifView extends View {
	private int resId;
	private DrawMode drawMode = DrawMode.COVER;
	private Movie movie;
	private Bitmap bitmap;
	private long startTime;
	private boolean playing;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		this.resId = resId;
	}

	public void setDrawMode(DrawMode drawMode) {
		this.drawMode = drawMode;
	}

	public void load() {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// decodeStream gives null for data it cannot read as a movie; only then is a bitmap
		// decoded.
		bitmap = (movie == null) ? BitmapFactory.decodeResource(getResources(), resId) : null;
		playing = false;
		requestLayout();
		invalidate();
	}

	public void play() {
		// play works without an earlier load.
		if (movie == null && bitmap == null)
			load();
		playing = true;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	private int imageWidth() {
		return movie != null ? movie.width() : (bitmap != null ? bitmap.getWidth() : 0);
	}

	private int imageHeight() {
		return movie != null ? movie.height() : (bitmap != null ? bitmap.getHeight() : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(imageWidth(), widthMeasureSpec),
				resolveSize(imageHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = imageWidth();
		int h = imageHeight();
		if (w <= 0 || h <= 0)
			return;
		// COVER: scaled to fill the view, centered, keeping its proportions.
		float scale = Math.max((float) getWidth() / w, (float) getHeight() / h);
		canvas.save();
		// Example: a 50 by 50 image in a 200 by 100 view scales by max(4, 2) = 4 to 200 by 200,
		// shifts up 50 to center, and loses 50 at top and bottom.
		canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		canvas.scale(scale, scale);
		if (movie != null) {
			int duration = movie.duration();
			// Elapsed time wraps at the movie's duration, e.g. 2350 ms into a 1000 ms GIF shows
			// the frame at 350; a stopped or zero-length movie shows time 0.
			movie.setTime(playing && duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
			movie.draw(canvas, 0, 0);
		} else {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		canvas.restore();
		if (playing && movie != null)
			postInvalidateDelayed(100);
	}
}

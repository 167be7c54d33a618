package com.norravel.guagua.attach;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.norravel.guagua.activity.R;
import com.norravel.guagua.tool.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Type codes: 0 image, 2 file, 3 audio, 4 video, -1 name only. State codes: 0 idle, 1 active, 2
 * failed, 3 paused.
 */
public class Attachment {
	protected boolean playing = false;
	protected Bitmap icon;
	protected int type;
	protected String name;
	protected Uri uri;
	protected long size;
	protected Context context;
	private int state = 0;
	private String mimeType;
	private String extension;

	public Attachment(final Uri uri, final String name, final int type,final long size) {
		context = AppContext.getContext();
		this.uri = uri;
		this.name = name;
		this.size = size;
		// Extension is the text after the last dot, lower-cased, e.g. "Song.MP3" gives "mp3"; no
		// dot gives "". name must not be null.
		int index = this.name.lastIndexOf('.');
		this.extension = "";
		if (index >= 0) {
			this.extension = this.name.toLowerCase().substring(index + 1);
		}
		// Null for an unknown extension, which makes open do nothing.
		this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension);
		
		this.type = type;
		this.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.affix);
	}

	/**
	 * No uri, type -1, size 0; mimeType stays null, so open does nothing.
	 */
	public Attachment(String name) {
		uri = null;
		type = -1;
		context = AppContext.getContext();
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.affix);
		size = 0;
		this.name = name;
	}

	protected static void closeQuietly(final InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException ioe) {
		}
	}

	public void stop() {
		
	}

	public final void setState(final int state ) {
		this.state = state;
	}

	public void open(final Activity activity) {
		if ((mimeType == null) || (this.uri == null)) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		try {
			// A missing viewer app is silently ignored.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ignoreException) {
		}
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final long getSize() {
		return size;
	}

	public Bitmap getIcon(final Activity activity) {
		return icon;
	}

	/**
	 * Only the uri changes; mimeType and extension keep their values from the name.
	 */
	public final void setPath(final String path) {
		uri = Uri.fromFile(new File(path));
	}

	/**
	 * Size in KB to two decimals, e.g. 1536 bytes gives 1.5; 5 bytes rounds to 0.0 and is raised
	 * to 0.01, so any non-zero size shows at least 0.01.
	 */
	public final double getSizeKb() {
		double value = 0.0D;
		if (this.size == 0L) {
			value = 0.0D;
		} else {
			value = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(this.size / 1024.0D));
			value = value < 0.01D ? 0.01 : value;
		}
		return value;
	}

	public final String getName() {
		return name;
	}

	public final Uri getUri() {
		return uri;
	}

	public final int getType() {
		return type;
	}

	public final String getPath() {
		// An empty string, not null, when there is no uri.
		if (uri == null) {
			return "";
		}
		return uri.getPath();
	}

	public final int getState() {
		return state;
	}

	public final boolean isIdle() {
		return this.state == 0;
	}

	public final boolean isActive() {
		return state == 1;
	}

	public final boolean isPaused() {
		return state == 3;
	}

	public final boolean isFailed() {
		return state == 2;
	}

	public final boolean isPlaying() {
		return playing;
	}
}

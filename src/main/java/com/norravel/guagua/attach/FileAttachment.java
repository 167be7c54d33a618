package com.norravel.guagua.attach;

import android.net.Uri;

/**
 * Type 2; opening uses the MIME type derived from the name's extension.
 */
public final class FileAttachment extends Attachment {
	public FileAttachment(final Uri uri, final String name, final long size) {
		super(uri, name, 2, size);
	}
}

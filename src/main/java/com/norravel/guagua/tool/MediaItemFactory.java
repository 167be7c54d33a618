/*
 * Turns a file name into an attachment type by looking up its extension in the platform
 * MimeTypeMap. init keeps only the first context it receives, and createItem is static and does
 * not use that context.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.norravel.guagua.attach.Attachment;
import com.norravel.guagua.attach.AudioAttachment;
import com.norravel.guagua.attach.FileAttachment;
import com.norravel.guagua.attach.ImageAttachment;
import com.norravel.guagua.attach.VideoAttachment;

/**
 * Factory responsible for creating media items.
 */
public final class MediaItemFactory {

	private static MediaItemFactory instance;
	private final Context context;

	private MediaItemFactory(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new MediaItemFactory(context);
		}
	}

	public static MediaItemFactory getInstance() {
		return instance;
	}

	public static Attachment createItem(Uri fileUri, String fileName, long fileSize) {
		String fileExtension = "";
		// The text after the last dot is taken and lowercased, so "a.B.Mp3" gives "mp3". With no
		// dot, the extension is "", the lookup finds nothing and the type becomes "other".
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			fileExtension = fileName.toLowerCase().substring(dot + 1);
		}

		String mimeMedia = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
		mimeMedia = (mimeMedia == null ? "other" : mimeMedia);
		// Any extension containing "amr" is forced to audio, whatever the lookup returned.
		if (fileExtension.contains("amr")) {
			mimeMedia = "audio/amr";
		}

		// Tests run in the order text, image, audio or ogg, video, and the first substring hit
		// wins. For example, "clip.mp4" gives "video/mp4" and a VideoAttachment. Anything
		// unmatched becomes a plain Attachment with type 5.
		return mimeMedia.contains("text") ? new FileAttachment(fileUri, fileName, fileSize) : mimeMedia.contains("image") ? new ImageAttachment(
				fileUri, fileName, fileSize) : mimeMedia.contains("audio") || mimeMedia.contains("ogg") ? new AudioAttachment(fileUri, fileName,
				fileSize) : mimeMedia.contains("video") ? new VideoAttachment(fileUri, fileName, fileSize) : new Attachment(fileUri, fileName,
				5, fileSize);
	}
}

/*
 * Adapter that lists the entries of one directory, each with its name and a type icon. The
 * constructor decodes the nine icon bitmaps once, and every row shares them; setDirectory replaces
 * the listed entries and refreshes the list. getView gives directories the folder icon; for a file
 * it derives a MIME type from the extension and maps that type to an icon.
 */
package com.norravel.guagua.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.AppContext;

import java.io.File;

final class FileManagerAdapter extends BaseAdapter {
	/**
	 * Entries of the current directory, in the order listFiles returns them; never null, because a
	 * failed listing becomes an empty array.
	 */
	private File[] files;
	private final Context context = AppContext.getContext();
	private final Bitmap textBitmap;
	private final Bitmap imageBitmap;
	private final Bitmap zipBitmap;
	private final Bitmap audioBitmap;
	private final Bitmap videoBitmap;
	private final Bitmap apkBitmap;
	private final Bitmap otherBitmap;
	private final Bitmap browserBitmap;
	private final Bitmap folderBitmap;

	public FileManagerAdapter(File currentDir) {
		// listFiles returns null when the path is not a readable directory, so the empty array
		// keeps getCount at zero.
		files = currentDir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		imageBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_image);
		audioBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_audio);
		videoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_video);
		apkBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_apk);
		textBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_txt);
		otherBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_others);
		folderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_folder);
		zipBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_zip_icon);
		browserBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.filemanager_web_browser);
	}

	public final void setDirectory(File directory) {
		files = directory.listFiles();
		if (files == null) {
			files = new File[0];
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return files.length;
	}

	@Override
	public final Object getItem(int position) {
		return files[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		FileManagerViewHolder holder;
		// A row is inflated only when none is recycled; the icon and name views are cached in the
		// holder that is stored as the view's tag.
		if (view == null) {
			holder = new FileManagerViewHolder(this);
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_child, null);
			holder.icon = (ImageView) view
					.findViewById(R.id.image_list_childs);
			holder.nameText = (TextView) view
					.findViewById(R.id.text_list_childs);
			view.setTag(holder);
		} else {
			holder = (FileManagerViewHolder) view.getTag();
		}
		final File file = files[position];
		final String name = file.getName();
		holder.nameText.setText(name);
		if (file.isDirectory()) {
			holder.icon.setImageBitmap(folderBitmap);
		} else {
			// 增加文件图标，根据文件扩展名选择图标
			// 取出文件扩展名
			final String last = name.substring(name.lastIndexOf(".") + 1,
					name.length()).toLowerCase();
			// The extension is the text after the last dot, lowercased, so Photo.JPG gives jpg. A
			// name with no dot gives lastIndexOf -1, so the whole name is used: README gives
			// readme. An extension that MimeTypeMap does not know gives null, which becomes other.
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					last);
			if (type == null) {
				type = "other";
			}
			// 识别amr 文件
			if (last.contains("amr")) {
				// Any extension containing amr is forced to an audio type, so it gets the audio
				// icon whatever MimeTypeMap returned.
				type = "audio/amr";
			}
			// First match wins, so order matters: "text/html" is kept from the text icon so it
			// reaches the browser branch.
			if (type.contains("text") && !type.contains("htm")) {
				holder.icon.setImageBitmap(textBitmap);
			} else if (type.contains("image")) {
				holder.icon.setImageBitmap(imageBitmap);
			} else if (type.contains("audio") || type.contains("ogg")) {
				// The ogg test also matches types that contain ogg but not audio.
				holder.icon.setImageBitmap(audioBitmap);
			} else if (type.contains("video")) {
				holder.icon.setImageBitmap(videoBitmap);
			} else if (type.contains("vnd.android.package-archive")) {
				holder.icon.setImageBitmap(apkBitmap);
			} else if (type.contains("zip") || type.contains("rar")) {
				// zip and rar are matched anywhere in the type string, so any type that names
				// either one gets the archive icon.
				holder.icon.setImageBitmap(zipBitmap);
			} else if (type.contains("html") || type.contains("htm")
					|| type.contains("mht")) {
				holder.icon.setImageBitmap(browserBitmap);
			} else {
				// Reached by the other fallback and by every type that no earlier test matched.
				holder.icon.setImageBitmap(otherBitmap);
			}
		}
		return view;
	}
}

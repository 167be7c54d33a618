/*
 * Stateless static helpers, most of which use AppContext or a Context passed in. The GIF helpers
 * share one compiled pattern and findGif, and each call scans the text again, so indexOfGif,
 * getGifName, getGifIndex and stripGifTag all act on the same first tag that names an existing
 * frame. Stored values go through PreferencesStore as decimal strings.
 */
package com.norravel.guagua.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import com.mapabc.mapapi.GeoPoint;
import com.norravel.guagua.activity.NewMsgActivity;
import com.norravel.guagua.gifview.GifFrameIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: composing, storage, GIF tags in message text, time
 * formats and a few stored values.
 */
public final class ShareHelper {
    // A GIF tag is framePrefix + frame index + frameSuffix.
    private static final Pattern GIF_TAG = Pattern.compile(Pattern.quote(GifFrameIds.framePrefix) + "(\\d{1,9})"
            + Pattern.quote(GifFrameIds.frameSuffix));

    /**
     * Opens the new-message screen with the numbers (joined by ",") and the text filled in.
     */
    public static void composeMessage(Context context, List numbers, String body) {
        Intent intent = new Intent(context, NewMsgActivity.class);
        if (numbers != null && !numbers.isEmpty()) {
            // A null or empty list adds no receivers extra; the list ["123", "456"] becomes
            // "123,456".
            intent.putExtra("receivers", TextUtils.join(",", numbers));
        }
        // The body extra is always set, even when body is null.
        intent.putExtra("body", body);
        // Starting an activity from a context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hidden strings are not decoded here.
     */
    public static String decrypt(String data, String key) {
        throw new UnsupportedOperationException("decrypt");
    }

    /**
     * The external storage folder while it is mounted, else null.
     */
    public static String getStorageRoot() {
        // The state is checked on every call because storage can be unmounted at any time, so
        // callers must handle a null result.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    public static PowerManager.WakeLock newWakeLock() {
        PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; the caller owns
        // acquire and release.
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:ShareHelper");
    }

    public static boolean fileExists(String name) {
        // This is plain concatenation, so dataDir needs a trailing separator for name to land
        // inside it.
        return new File(StoragePaths.dataDir + name).exists();
    }

    public static boolean isNetworkAvailable(Context context) {
        // With no network, getActiveNetworkInfo returns null, which counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String formatTime(long time) {
        // A new formatter is made on each call, so no instance is shared between threads; the
        // pattern gives month, day and 24-hour time without a year, in the default time zone.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Lower-cased text after the last dot, "" without a dot.
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        // "Photo.JPG" gives "jpg", "archive.tar.gz" gives "gz", and a name ending in a dot gives
        // "".
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    /**
     * "type" is the attachment type MediaItemFactory gives the file.
     */
    public static Map getFileInfo(Context context, String path) {
        File file = new File(path);
        Map info = new HashMap();
        // The item is built with a null first argument and only the name and length, just to learn
        // its type.
        info.put("type", Integer.valueOf(MediaItemFactory.createItem(null, file.getName(), file.length()).getType()));
        return info;
    }

    public static GeoPoint toGeoPoint(double lat, double lon) {
        // Degrees are scaled to the integer 1E6 units of GeoPoint, and the cast truncates toward
        // zero, so -0.0000015 becomes -1, not -2.
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }

    /**
     * Copies the image at the Uri to path; a null Uri or path does nothing.
     */
    public static void saveImage(Context context, Uri uri, String path) {
        if (uri == null || path == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // An existing file at path is overwritten; a failure partway through leaves a partial
            // file, and the error is only printed.
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }

    // The first tag of a GIF that exists, or null; a tag with another number is plain text.
    private static Matcher findGif(String text) {
        Matcher m = GIF_TAG.matcher(text);
        // Tags that name a frame at or beyond getFrameCount are skipped and the search goes on
        // past them; \d{1,9} allows at most 999999999, so parseInt always stays within int range.
        while (m.find())
            if (Integer.parseInt(m.group(1)) < GifFrameIds.getFrameCount()) return m;
        return null;
    }

    public static int indexOfGif(String text) {
        Matcher m = findGif(text);
        // This is the offset of the tag's first character, so "hey " followed by a tag gives 4.
        return m != null ? m.start() : -1;
    }

    public static String getGifName(String text) {
        Matcher m = findGif(text);
        // Returns the whole tag text, prefix and suffix included, not just the number.
        return m != null ? m.group() : null;
    }

    public static int getGifIndex(String text) {
        Matcher m = findGif(text);
        return m != null ? Integer.parseInt(m.group(1)) : -1;
    }

    public static String stripGifTag(String text) {
        Matcher m = findGif(text);
        // Only the first valid tag is removed; later tags and tags with too high a number stay in
        // the text.
        return m != null ? text.substring(0, m.start()) + text.substring(m.end()) : text;
    }

    public static void recordAttachmentSize(long size) {
        // The size is stored as a decimal string, so 2048 becomes "2048".
        PreferencesStore.putPreference("ATTACH_SIZE", String.valueOf(size));
    }

    public static void saveRingIndex(Context context, int index) {
        // The index is stored as a decimal string under RING_INDEX, the same way as the size
        // above.
        PreferencesStore.putPreference("RING_INDEX", String.valueOf(index));
    }
}

/*
 * Static helpers, some of which read package and device facts through AppContext, so those need
 * setContext to have run first; the rest take a Context or Activity directly. The closing helpers
 * ignore null and swallow IOException, so a finally block can release several resources in a row
 * without nested try blocks. The Uri and camera helpers turn a Uri into a file path and start a
 * capture into a new file under external storage.
 */
package com.norravel.guagua.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Small static helpers: quiet closing, device and package facts, file paths and phone intents.
 */
public final class AppUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * A null AppContext makes this call throw NullPointerException, because the result of
     * getContext is used without a check.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        // Any failure, including a missing context or package, yields "" instead of an exception.
        try {
            Context context = AppContext.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            Context context = AppContext.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Zero stands for failure here, like the empty string in getVersionName.
            return 0;
        }
    }

    /**
     * A file Uri gives its path; a content Uri the provider's data column, or null when the
     * provider has no row for it.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 in getString below is that column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not it had a row; an empty cursor leaves path null.
            cursor.close();
        }
        return path;
    }

    /**
     * Starts the camera for requestCode with a new file under storage as its output and returns
     * that file's path.
     */
    public static String startImageCapture(Activity activity, int requestCode) {
        File dir = new File(Environment.getExternalStorageDirectory(), "guagua");
        dir.mkdirs();
        // The name carries the time to the second in the pattern yyyyMMdd_HHmmss, between "IMG"
        // and ".jpg".
        String path = new File(dir, "IMG" + ShareHelper.formatNow("yyyyMMdd_HHmmss") + ".jpg").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, requestCode);
        // The path is returned at once; the file only exists after the camera app writes it, so
        // the caller reads it when the result for requestCode arrives.
        return path;
    }

    public static void dialPhone(Context context, String number) {
        // ACTION_CALL places the call directly instead of showing the dialer, which requires the
        // CALL_PHONE permission.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }
}

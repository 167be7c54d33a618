/*
 * Downloads a festival XML document from the given URL on its own thread and saves it as fest.xml
 * in the festival directory. It then stores the new version under "xmlversion" and tells the
 * handler whether it worked. A wake lock is held for the whole transfer. The handler gets message
 * what 0 whose obj is a Boolean, and it gets it on failure too.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.PowerManager;

import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FestivalDownloader
extends Thread {
    final FestivalMessageActivity activity;

    public FestivalDownloader(FestivalMessageActivity festivalMessageActivity, Handler handler, String url, String version) {
        this.activity = festivalMessageActivity;
        this.handler = handler;
        this.url = url;
        this.xmlVersion = version;
    }
    private final Handler handler;
    private final String url;
    private final String xmlVersion;

    @Override
    public final void run() {
        // The lock is taken before the connection opens and released in the finally block, so the
        // device stays awake across the transfer and the lock is freed even when the download
        // throws.
        PowerManager.WakeLock wakeLock = ShareHelper.newWakeLock();
        wakeLock.acquire();
        boolean succeeded = false;
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byte[] buffer;
            httpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
            httpURLConnection.setConnectTimeout(5000);
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String dirPath = StoragePaths.festivalDir;
            File dir = new File(dirPath);
            dir.mkdirs();
            // The directory path is joined without a separator, so festivalDir must end with one. The
            // body goes to a part file, which replaces fest.xml only once complete.
            File file = new File(String.valueOf(dirPath) + "fest.xml.part");
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // Each read fills at most this 102400-byte buffer, and only the n bytes actually
            // returned are written out.
            buffer = new byte[102400];
            int n = 0;
            while ((n = bufferedInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, n);
            }
            fileOutputStream.flush();
            file.renameTo(new File(String.valueOf(dirPath) + "fest.xml"));
            // Any exception before this point leaves succeeded false and skips storing the
            // version, so the previous xmlversion stays recorded.
            succeeded = true;
            PreferencesStore.putPreference("xmlversion", this.xmlVersion);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AppUtils.closeQuietly(bufferedInputStream);
            AppUtils.closeQuietly(fileOutputStream);
            AppUtils.disconnectQuietly(httpURLConnection);
            wakeLock.release();
        }
        // The message is sent after cleanup and outside the try, so the handler hears back once
        // whether the download succeeded or not.
        handler.sendMessage(handler.obtainMessage(0, new Boolean(succeeded)));
    }
}

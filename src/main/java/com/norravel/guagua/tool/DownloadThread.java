/*
 * Downloads the given URL into the download directory as guagua.apk while holding a wake lock for
 * the transfer. On success and on any exception it posts a DismissProgressTask to the owner's
 * handler. The streams, the connection and the wake lock are released in the finally block
 * whatever the outcome.
 */
package com.norravel.guagua.tool;

import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread {
    final UpdateDownloader owner;
    private final String url;

    DownloadThread(UpdateDownloader owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        PowerManager.WakeLock wakeLock = ShareHelper.newWakeLock();
        wakeLock.acquire();
        BufferedInputStream in = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL baseUrl = new URL(url);
            conn = (HttpURLConnection) baseUrl.openConnection();
            conn.setDoInput(true);
            // Only the connect timeout is set, at 30 seconds; no read timeout is set here.
            conn.setConnectTimeout(30000);
            in = new BufferedInputStream(conn.getInputStream());

            // The result of mkdirs is not checked, so an existing directory is fine. The file name
            // is appended directly, so DOWNLOAD_DIR must end with a separator.
            String downloadDir = StoragePaths.DOWNLOAD_DIR;
            File dir = new File(downloadDir);
            dir.mkdirs();
            File file = new File(downloadDir + "guagua.apk");
            file.createNewFile();
            fos = new FileOutputStream(file);

            // Each read writes exactly the count it returned, so a short final read copies no
            // stale bytes from the 100 KB buffer.
            byte[] buffer = new byte[102400];
            int count;

            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();

            // Posted rather than run directly, so the task runs on the thread that created the
            // UpdateDownloader and its handler.
            owner.handler.post(new DismissProgressTask(owner));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download closes the dialog too.
            owner.handler.post(new DismissProgressTask(owner));
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(fos);
            AppUtils.disconnectQuietly(conn);
            wakeLock.release();
        }
    }
}

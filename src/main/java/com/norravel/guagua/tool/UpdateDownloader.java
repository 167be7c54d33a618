/*
 * Shows a spinner dialog on the given activity and starts a DownloadThread for the URL. The dialog
 * is created on the first call and reused afterwards. The handler is made on the thread that
 * constructs this object, and DownloadThread posts its completion task to it.
 */
package com.norravel.guagua.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.norravel.guagua.activity.R;

public final class UpdateDownloader {
    Activity activity = null;
    ProgressDialog progressDialog;

    final Handler handler = new DownloadDialogHandler(this);

    public UpdateDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog directly, so it must be called on the activity's UI thread. The download
     * then runs on its own thread and this method returns at once.
     */
    public final void downloadApk(String url) {
        if (progressDialog != null) {
            progressDialog.setMessage(this.activity.getString(R.string.info_down_dialog));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(this.activity.getString(R.string.info_down_dialog));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        new DownloadThread(this, url).start();
    }
}

/*
 * Handler that shows a spinner progress dialog for its UpdateDownloader when it receives message
 * 0, storing the dialog in the owner's progressDialog field. Any other message code only goes to
 * the base handler.
 */
package com.norravel.guagua.tool;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.norravel.guagua.activity.R;

final class DownloadDialogHandler extends Handler {
    final UpdateDownloader owner;

    DownloadDialogHandler(UpdateDownloader owner) {
        this.owner = owner;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            owner.progressDialog = new ProgressDialog(owner.activity);
            owner.progressDialog.setMessage(owner.activity.getString(R.string.delete_dialog));
            owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            owner.progressDialog.show();
        }
        super.handleMessage(msg);
    }
}

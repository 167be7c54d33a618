/*
 * Positive button of the update dialog. It starts an UpdateDownloader for the activity with the
 * download string from resources, and the button press itself dismisses the dialog.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

import com.norravel.guagua.tool.UpdateDownloader;

final class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {

  final UpdateDialogHandler dialogHandler;

  UpdateConfirmListener(UpdateDialogHandler updateDialogHandler) {
    dialogHandler = updateDialogHandler;
  }

  public final void onClick(DialogInterface dialog, int which) {
	    UpdateDownloader downloader = new UpdateDownloader(dialogHandler.activity);
	    downloader.downloadApk(dialogHandler.activity.getResources().getString(R.string.updateDownID));
  }
}

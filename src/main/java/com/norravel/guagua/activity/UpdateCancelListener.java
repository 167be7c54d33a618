/*
 * Negative button of the update dialog. It only cancels the dialog, which cannot be dismissed with
 * back.
 */
package com.norravel.guagua.activity;

import android.content.DialogInterface;

final class UpdateCancelListener implements android.content.DialogInterface.OnClickListener {

  final UpdateDialogHandler dialogHandler;

  UpdateCancelListener(UpdateDialogHandler updateDialogHandler) {
    dialogHandler = updateDialogHandler;
  }

  public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
  }
}

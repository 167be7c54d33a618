/*
 * Shows an update prompt for each message it receives, using msg.obj, which must be a String, as
 * the text. The dialog cannot be dismissed with back, so the user must choose confirm, which
 * downloads through UpdateConfirmListener, or cancel.
 */
package com.norravel.guagua.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class UpdateDialogHandler extends Handler {

  final ConversationActivity activity;


  UpdateDialogHandler(ConversationActivity conversationActivity) {
    activity = conversationActivity;
  }

  public void handleMessage(Message msg) {
     AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
    	updateDialog.setMessage(((String) msg.obj).toString()).setCancelable(false).setTitle(R.string.auto_update_tip).setPositiveButton(activity.getResources().getString(R.string.auto_update_positive), new UpdateConfirmListener(this)).setNegativeButton(activity.getResources().getString(R.string.auto_update_negative), new UpdateCancelListener(this));
    	updateDialog.show();
    super.handleMessage(msg);
  }

}

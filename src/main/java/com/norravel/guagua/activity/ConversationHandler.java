/*
 * Runs UI work for ConversationActivity by message code. 0 shows a spinner dialog with the delete
 * text, 9 passes an Integer menu item and 11 an int delete-menu item to the activity's static
 * handlers, and other codes are ignored.
 */
package com.norravel.guagua.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ConversationHandler extends Handler {

  final ConversationActivity activity;

  ConversationHandler(ConversationActivity conversationActivity) {
    activity = conversationActivity;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
    default:
      break;

    case 0:
      // The dialog is stored on the activity so RefreshTask can cancel it after reloading.
      activity.progressDialog = new ProgressDialog(activity);
      activity.progressDialog.setMessage(activity.getString(R.string.delete_dialog));
      activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      activity.progressDialog.show();
      break;

    case 9:
      Integer menuItem = (Integer) msg.obj;
      ConversationActivity.handleMenuItem(activity, menuItem);
      break;

    case 11:
      int deleteMenuItem = ((Integer) msg.obj).intValue();
      ConversationActivity.handleDeleteMenuItem(activity, deleteMenuItem);
      break;
    }
    super.handleMessage(msg);
  }
}

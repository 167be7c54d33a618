package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;

final class ContactsHandler extends Handler {

  final ContactsAll activity;

  ContactsHandler(ContactsAll activity) {
    this.activity = activity;
  }

  /**
   * Message 9 hands the tapped menu item, an Integer, to the activity. Message 8 relabels the confirm
   * button: a count of 0 shows the plain positive text, any other count the formatted count.
   */
  public final void handleMessage(Message msg) {
    if (msg.what == 9) {
      Integer menuItem = (Integer) msg.obj;
      ContactsAll.handleMenuItem(activity, menuItem);
    }
    if (msg.what == 8) {
      int count = ((Integer) msg.obj).intValue();
      activity.confirmButton.setText(count != 0 ? String.format(
          activity.getString(R.string.contact_count), Integer.valueOf(count)) : 
            activity.getString(R.string.positive));
    }
    super.handleMessage(msg);
  }
}

/*
 * Receives the download result as a Boolean in msg.obj and loads the festival data only on true;
 * on false the activity is left as it is.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;

final class FestivalUpdateHandler extends Handler {

  final FestivalHandler festivalHandler;

  FestivalUpdateHandler(FestivalHandler festivalHandler) {
    this.festivalHandler = festivalHandler;
  }

  public final void handleMessage(Message msg) {
    Boolean downloadResult = (Boolean)msg.obj;
    if (downloadResult.booleanValue()) {
    festivalHandler.activity.loadFestivals();
    }
    super.handleMessage(msg);
  }
}

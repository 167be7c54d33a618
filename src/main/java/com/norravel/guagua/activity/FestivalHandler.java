/*
 * Acts on a version check reply. null loads the local festival data. "error" loads it if fest.xml
 * exists, or else shows a failure toast, closes the progress dialog and finishes the activity. Any
 * other value is taken as a new version to download, and FestivalUpdateHandler loads the data once
 * the download reports success.
 */
package com.norravel.guagua.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norravel.guagua.tool.ShareHelper;

final class FestivalHandler extends Handler {

  final FestivalMessageActivity activity;

  FestivalHandler(FestivalMessageActivity festivalActivity) {
    activity = festivalActivity;
  }

  public final void handleMessage(Message msg) {
    if (msg.obj == null) {
      activity.loadFestivals();
    } else if (msg.obj.toString().equals("error")) {
      if (ShareHelper.fileExists("fest.xml")) {
        activity.loadFestivals();
      } else {
        Toast.makeText(activity, activity.getResources().getString(R.string.datalodingfaild), Toast.LENGTH_LONG).show();
        activity.progressDialog.cancel();
        activity.finish();
      }
    } else {
      String version = msg.obj.toString();
      (new FestivalDownloader(activity, new FestivalUpdateHandler(this), activity.getResources().getString(R.string.updatexmlcontent), version)).start();
    }
    super.handleMessage(msg);
  }
}

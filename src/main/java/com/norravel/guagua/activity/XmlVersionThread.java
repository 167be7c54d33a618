/*
 * Checks the festival data version in the background and posts one message with code 0 to the
 * given handler. The reply is the server version as an Integer when an update is due, null when
 * local data is current, or "error" when offline, when the fetch returns nothing, or when the
 * reply is not a number. These are the three cases FestivalHandler distinguishes.
 */
package com.norravel.guagua.activity;

import android.os.Handler;

import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.network.TextFetcher;

import java.util.Calendar;
import java.util.List;

final class XmlVersionThread extends Thread {

  final FestivalMessageActivity activity;
  private final Handler resultHandler;

  XmlVersionThread(FestivalMessageActivity festivalActivity, Handler handler) {
    activity = festivalActivity;
    resultHandler = handler;
  }

  public final void run() {
    List lines = null;
    // An empty or missing saved version counts as 0, so any parsed server version is sent as an
    // update.
    int localVersionId = 0;
    String versionText = PreferencesStore.getPreferenceString("xmlversion", "");
    if (versionText != null && !versionText.equals("")) {
      localVersionId = Integer.parseInt(versionText.trim());
    }
    if (ShareHelper.isNetworkAvailable(activity)) {
      lines = new TextFetcher().fetchLines(activity.getResources().getString(R.string.updatexmlversionid));
      if (lines != null && lines.size() > 0) {
        // The day of month is saved before the reply is parsed, so it is recorded even when the
        // reply turns out to be an error.
        PreferencesStore.putPreference("xml_update_day", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        int serverVersionId = 0;
        versionText = ((String)lines.get(0)).trim();
        if (versionText != null) {
          // A non-numeric fetched version, e.g. an error page, is no usable reply: "error".
          try {
            serverVersionId = Integer.parseInt(versionText);
          } catch (NumberFormatException e) {
            resultHandler.sendMessage(resultHandler.obtainMessage(0, "error"));
            return;
          }
        }
        // For example, local 4 and server 5 sends 5; local 5 and server 5 sends null; with local
        // 0, even server 0 is sent.
        if (serverVersionId > localVersionId || localVersionId == 0 ) {
          resultHandler.sendMessage(resultHandler.obtainMessage(0, Integer.valueOf(serverVersionId)));
        } else {
          resultHandler.sendMessage(resultHandler.obtainMessage(0, null));
        }
      } else {
    	resultHandler.sendMessage(resultHandler.obtainMessage(0, "error"));
      }
    } else {
      resultHandler.sendMessage(resultHandler.obtainMessage(0, "error"));
    }
  }
}

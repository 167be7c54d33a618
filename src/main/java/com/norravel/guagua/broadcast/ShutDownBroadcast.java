/*
 * Disconnects the shared AdManager instance whenever this receiver gets a broadcast; the intent's
 * contents are not read.
 */
package com.norravel.guagua.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norravel.guagua.tool.AdManager;

public class ShutDownBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager.getInstance().disconnect();

    }

}

/*
 * Holds a wake lock while checking for an active, available network. Only when one is found does
 * it ask the service to log in with the saved address. The lock is released on both paths, so the
 * device may sleep again.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

final class NetworkCheckTask implements Runnable {
    final GuaguaService service;

    NetworkCheckTask(GuaguaService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PowerManager.WakeLock wakeLock = ShareHelper.newWakeLock();
        wakeLock.acquire();
        NetworkInfo networkInfo = ((ConnectivityManager) this.service.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            wakeLock.release();
        } else {
            this.service.loginWithSavedAddress();
            wakeLock.release();
        }
    }
}

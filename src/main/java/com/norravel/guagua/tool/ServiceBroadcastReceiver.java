/*
 * Routes the service's broadcasts by action. The login and register actions start new threads for
 * the login work. The restart-login action and connectivity changes go straight to the service on
 * the receiving thread. Any other action does nothing.
 */
package com.norravel.guagua.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norravel.guagua.activity.AppInformation;

final class ServiceBroadcastReceiver extends BroadcastReceiver {
    final GuaguaService service;

    ServiceBroadcastReceiver(GuaguaService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StoragePaths.loginAction)) {
            new Thread(new ReceiverTask(this)).start();
        }
        if (intent.getAction().equals(StoragePaths.restartLoginAction)) {
            this.service.restartLogin();
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            this.service.handleConnectivityChange();
        }
        if (intent.getAction().equals(AppInformation.registerAction)) {
            new Thread(this.service.retryLoginTask).start();
        }
    }
}

/*
 * Runs the service's login with the saved address, which lets the broadcast receiver do that work
 * on its own thread.
 */
package com.norravel.guagua.tool;

final class ReceiverTask implements Runnable {
    final ServiceBroadcastReceiver receiver;

    ReceiverTask(ServiceBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.service.loginWithSavedAddress();
    }
}

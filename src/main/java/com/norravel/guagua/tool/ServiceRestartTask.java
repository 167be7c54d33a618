/*
 * Runnable that retries the service's login with the saved address on whichever thread runs it.
 */
package com.norravel.guagua.tool;

final class ServiceRestartTask implements Runnable {
    final GuaguaService service;

    ServiceRestartTask(GuaguaService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.loginWithSavedAddress();
    }
}

/*
 * Sends one stored message through SmsSender.sendMessage on the thread that runs it, with no
 * handler, so no progress reports go out.
 */
package com.norravel.guagua.tool;

final class SmsSendTask implements Runnable {

    private final SmsRecord message;

    SmsSendTask(SmsRecord message) {
        this.message = message;
    }

    @Override
    public final void run() {
        SmsSender.sendMessage(this.message, null);
    }
}

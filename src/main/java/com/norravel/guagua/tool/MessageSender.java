/*
 * Singleton entry point for attachment transfers, created once by init and returned by
 * getInstance, which gives null before init. sendMessage runs an upload on the caller's thread and
 * returns its result. sendAsync starts a new thread per message to run an AsyncSendTask download.
 * Status updates go to the single StatusHandler set by setListener.
 */
package com.norravel.guagua.tool;

import android.content.Context;

import java.util.ArrayList;

/**
 * Starts uploads and downloads of message attachments.
 */
public final class MessageSender {
    private static final Object lock = new Object();
    private static MessageSender instance = null;

    public static MessageSender getInstance() {
        return instance;
    }

    /**
     * Later calls are ignored once an instance exists, so the first context passed in is kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new MessageSender(context);
        }
    }

    private final ArrayList listeners;
    public final Context context;

    private MessageSender(Context context) {

        this.context = context;
        this.listeners = new ArrayList();
    }

    /**
     * Handler that receives status updates.
     */
    StatusHandler listener = null;

    /**
     * Blocks the calling thread until the upload finishes and returns the value uploadFile
     * produces.
     */
    public final String sendMessage(int mode, int index, String id) {
        FileTransferTask task = new FileTransferTask(this, mode, index, id, 1);
        return task.uploadFile();
    }

    public final void sendAsync(SmsRecord message) {
        (new Thread(new AsyncSendTask(this, message))).start();
    }

    /**
     * Sets the given {@link StatusHandler StatusHandler} instance as the listener.
     */
    public final synchronized void setListener(StatusHandler handler) {
        this.listener = handler;
    }

    /**
     * Removes the internal handler.
     */
    public final synchronized void clearListener() {
        this.listener = null;
    }
}

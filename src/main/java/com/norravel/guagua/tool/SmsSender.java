/*
 * Sends outgoing messages and their optional attachments, blocking the calling thread; sendAsync
 * wraps the single-recipient path in a new thread. Each send holds a wake lock and marks the
 * record as sent. Any attachment's path goes to MessageSender first, and an empty returned URL
 * counts as failure. Each recipient is then reached through AdManager when the contact is known,
 * active and answers a ping, and otherwise by a plain multipart SMS. Records are saved between
 * steps with one-second pauses. An optional handler gets what 0 reports with the total in arg1 and
 * the number sent in arg2.
 */
package com.norravel.guagua.tool;

import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.norravel.guagua.activity.R;
import com.norravel.guagua.attach.Attachment;

import java.util.ArrayList;
import java.util.List;

public final class SmsSender {
    /**
     * Loaded once when the class initializes, then indexed by Attachment.getType() to name the
     * attachment kind in the description.
     */
    private static String[] attachTypes = AppContext.getContext().getResources().getStringArray(R.array.attach_type);

    /**
     * An interruption is only printed, so the pause may end early while the send carries on.
     */
    private static void sleepOneSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void sendAsync(SmsRecord message) {
        new Thread(new SmsSendTask(message)).start();
    }

    public static void sendMessage(SmsRecord message, Handler messageHandler) {
        if (message != null) {
            String address = message.getAddress();
            // A null or empty address stores nothing, sends nothing and takes no wake lock.
            if (address != null && !address.equals("")) {
                PowerManager.WakeLock wakeLock = ShareHelper.newWakeLock();
                wakeLock.acquire();
                // The record is inserted as sent, with status 64, before any network work.
                message.setMessageType(Telephony.Sms.MESSAGE_TYPE_SENT);
                message.setStatus(64);
                message.insertRecord();
                Attachment attachment = message.getAttachment();
                String attachmentUrl;
                if (attachment != null) {
                    attachment.setState(1);
                    sleepOneSecond();
                    message.saveIfNew();
                    attachmentUrl = MessageSender.getInstance().sendMessage(message.getThreadId(), message.getMessageId(), message.getAttachment().getPath());
                    // An empty URL marks the attachment as failed (state 2); any other URL marks
                    // it as done (state 3).
                    if (attachmentUrl.equals("")) {
                        attachment.setState(2);
                    } else {
                        attachment.setState(3);
                    }
                    sleepOneSecond();
                    // Failed attachment: status 0 is saved, the lock is released, and no text goes
                    // out to the recipient.
                    if (attachment.getState() == 2) {
                        message.setStatus(0);
                        message.saveOrUpdate();
                        wakeLock.release();
                        return;
                    }
                    message.saveOrUpdate();
                    // Set after saveOrUpdate, so the URL and the localized type description travel
                    // with the message sent below.
                    message.setAttachUrl(attachmentUrl);
                    message.setAttachDescribe(String.format(AppContext.getContext().getString(R.string.send_attach), new Object[]{attachTypes[attachment.getType()]}));
                }
                if (messageHandler != null) {
                    // First progress report: 1 recipient, 0 sent.
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, 1, 0, new Integer(0)));
                }
                message.setStatus(0);
                sleepOneSecond();
                message.updateRecord();
                Contact contact = ContactManager.getInstance().findContact(address);
                // Unknown or inactive contact: the text goes by SMS and recordSentMessage(false)
                // is called.
                if (contact == null || !contact.isActive()) {
                    sendSmsFallback(message);
                    PreferencesStore.recordSentMessage(false);
                } else if (AdManager.getInstance().pingContact(address)) {
                    message.setAttachIndex(PreferencesStore.recordSentMessage(true));
                    AdManager.getInstance().sendMessage(message);
                } else {
                    // Active contact that does not answer the ping: the service is started with
                    // TRY_LOGIN, and the text still goes out by SMS.
                    Intent intent = new Intent("TRY_LOGIN");
                    intent.setClass(AppContext.getContext(), GuaguaService.class);
                    AppContext.getContext().startService(intent);
                    sendSmsFallback(message);
                    PreferencesStore.recordSentMessage(false);
                }
                sleepOneSecond();
                message.updateRecord();
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, 1, 1, new Integer(0)));
                }
                wakeLock.release();
            }
        }
    }

    /**
     * Sends one record to every address in sendList by reusing the same SmsRecord, overwriting its
     * address, message id and status for each recipient. Any attachment goes through MessageSender
     * once, before the loop, and its URL is shared by all recipients. Unlike sendMessage, nothing
     * is inserted before sending: insertRecord runs after each recipient is handled.
     */
    public static void sendAttachments(SmsRecord message, List sendList, Handler sendHandler) {
        if (message != null && sendList != null && !sendList.isEmpty()) {
            PowerManager.WakeLock wakeLock = ShareHelper.newWakeLock();
            wakeLock.acquire();
            int count = sendList.size();
            message.setMessageType(Telephony.Sms.MESSAGE_TYPE_SENT);
            Attachment attachment = message.getAttachment();
            String url;
            if (attachment != null) {
                attachment.setState(1);
                url = MessageSender.getInstance().sendMessage(message.getThreadId(), message.getMessageId(), message.getAttachment().getPath());
                if (url.equals("")) {
                    attachment.setState(2);
                } else {
                    attachment.setState(3);
                }
                // Failed attachment: no text is sent to anyone, but a status 0 record is inserted
                // and saved for each address before the method returns.
                if (attachment.getState() == 2) {
                    // The raw list is read as strings, so an element of another type throws
                    // ClassCastException.
                    for (String address : (List<String>) sendList) {
                        message.setAddress(address);
                        message.setMessageId(-1);
                        message.setStatus(0);
                        message.insertRecord();
                        message.saveOrUpdate();
                    }
                    wakeLock.release();
                    return;
                }
                message.setAttachUrl(url);
                message.setAttachDescribe(String.format(AppContext.getContext().getString(R.string.send_attach), new Object[]{attachTypes[attachment.getType()]}));
            }
            if (sendHandler != null) {
                sendHandler.sendMessage(sendHandler.obtainMessage(0, count, 0, new Integer(0)));
            }
            int messageIndex = 0;
            for (String address : (List<String>) sendList) {
                message.setAddress(address);
                Contact contact = ContactManager.getInstance().findContact(address);
                if (contact == null || !contact.isActive()) {
                    // Reset to 0 on the SMS paths; otherwise the shared record would keep the
                    // previous recipient's attach index.
                    message.setAttachIndex(0);
                    sendSmsFallback(message);
                    PreferencesStore.recordSentMessage(false);
                } else if (AdManager.getInstance().pingContact(address)) {
                    message.setAttachIndex(PreferencesStore.recordSentMessage(true));
                    AdManager.getInstance().sendMessage(message);
                } else {
                    message.setAttachIndex(0);
                    sendSmsFallback(message);
                    PreferencesStore.recordSentMessage(false);
                }
                // Resetting the message id to -1 before insertRecord keeps the previous
                // recipient's id from carrying over.
                message.setMessageId(-1);
                message.setStatus(0);
                message.insertRecord();
                if (message.getAttachment() != null) {
                    sleepOneSecond();
                    message.clearAttachId();
                    message.saveOrUpdate();
                }
                if (sendHandler != null) {
                    // messageIndex counts only when a handler is present. With three addresses the
                    // reports are (3,0), (3,1), (3,2) and (3,3).
                    messageIndex++;
                    sendHandler.sendMessage(sendHandler.obtainMessage(0, count, messageIndex, new Integer(0)));
                }
            }
            wakeLock.release();
        }
    }

    private static void sendSmsFallback(SmsRecord message) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts, which are sent as one
        // multipart message.
        ArrayList<String> parts = smsManager.divideMessage(message.getDisplayText());
        try {
            // Any exception is caught and dropped, so the caller goes on as if the SMS went out.
            smsManager.sendMultipartTextMessage(message.getAddress(), null, parts, null, null);
        } catch (Exception e) {
        }
    }
}

/*
 * Deletes removed messages from storage in the background, then notifies the conversation's
 * listeners. Messages with protocol 1 are deleted from the MMS provider and all others from this
 * thread's SMS conversation. Non-MMS records whose attach id is not -1 also have their
 * MessageDatabase entries deleted. Each group gets one delete with an id list, and an empty group
 * issues no call.
 */
package com.norravel.guagua.tool;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ThreadUpdateTask implements Runnable {
    final Conversation conversation;
    private final List messages;

    ThreadUpdateTask(Conversation conversation, List messages) {
        this.conversation = conversation;
        this.messages = messages;
    }

    public final void run() {
        String argument = "_id in (";
        List mmsList = new ArrayList();
        List smsList = new ArrayList();
        List files = new ArrayList();
        for (Iterator i = this.messages.iterator(); i.hasNext(); ) {
            SmsRecord m = (SmsRecord) i.next();
            // Protocol 1 marks an MMS, as set by loadMms. Everything else, plain SMS with protocol
            // 0 and SMS with attachments alike, goes to the SMS delete.
            if (m.getProtocol() == 1) {
                mmsList.add(m);
            } else {
                smsList.add(m);
                if (m.getAttachId() != -1) {
                    files.add(m);
                }
            }
        }

        if (!mmsList.isEmpty()) {
            for (Iterator i = mmsList.iterator(); i.hasNext(); ) {
                SmsRecord message = (SmsRecord) i.next();
                argument += message.getMessageId() + ",";
            }
            // The trailing comma is cut before the list is closed, so ids 5 and 8 give _id in
            // (5,8).
            argument = argument.substring(0, argument.length() - 1);
            argument += ")";
            conversation.context.getContentResolver().delete(Uri.parse("content://mms"), argument, null);
        }

        if (!smsList.isEmpty()) {
            // The prefix is reset because the MMS branch may already have filled argument.
            argument = "_id in (";
            for (Iterator i = smsList.iterator(); i.hasNext(); ) {
                SmsRecord message = (SmsRecord) i.next();
                argument += message.getMessageId() + ",";
            }
            argument = argument.substring(0, argument.length() - 1);
            argument += ")";
            // Scoped to this thread's SMS conversation, so an id from another thread matches
            // nothing here.
            Uri uri = Uri.parse("content://sms/conversations/" + conversation.threadId);
            conversation.context.getContentResolver().delete(uri, argument, null);
        }

        if (!files.isEmpty()) {
            // MessageDatabase rows are keyed by a column named id rather than _id.
            String where = "id in (";
            for (Iterator i = files.iterator(); i.hasNext();) {
                SmsRecord message = (SmsRecord) i.next();
                int attachId = message.getAttachId();
                if (attachId != -1) {
                    where += attachId + ",";
                }
            }
            where = where.substring(0, where.length() - 1);
            where += ")";
            MessageDatabase.deleteMessages(where);
        }

        // Runs after all the deletes, so listeners receive state 3 once a removal has been written
        // out.
        conversation.notifyListeners();
    }
}

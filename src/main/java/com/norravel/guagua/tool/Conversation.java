/*
 * Holds one message thread. Its summary fields come from a row of the conversations cursor, and
 * its message list is rebuilt from the SMS and MMS providers only when the date, the message count
 * or the read flag changes. updateFrom resolves recipients through the ConversationManager's
 * address map, loads both message kinds into separate lists, merges them and sorts them by
 * timestamp with DateComparator, then notifies listeners with state 3. removeMessages drops
 * entries from the in-memory list at once. It hands the provider deletion to a ThreadUpdateTask on
 * a new thread, which notifies listeners again when it is done.
 */
package com.norravel.guagua.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.norravel.guagua.attach.Attachment;
import com.norravel.guagua.attach.MmsAttachment;
import com.norravel.guagua.activity.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents an SMS/MMS conversation between a group of recipients.
 */
public final class Conversation {
    final Context context;

    /**
     * Scratch lists that each reload refills. Their contents are copied into a fresh merged list,
     * so a caller holding an earlier messages list never sees it cleared.
     */
    private final List smsMessages = new ArrayList();
    private final List mmsMessages = new ArrayList();

    private final ContentObserver smsObserver = null;
    private final ContentObserver mmsObserver = null;

    /**
     * The conversation's thread ID.
     */
    final int threadId;

    /**
     * The recipients associated with the conversation. May be {@code null}.
     */
    private List recipients = null;

    /**
     * The messages associated with the conversation, sorted by ascending
     * timestamp.
     */
    private List messages = new ArrayList();

    /**
     * The date of the newest message.
     */
    private long date = 0;

    /**
     * The number of messages in this conversation.
     */
    private int messageCount = 0;

    /**
     * The snippet of the newest message.
     */
    private String snippet;

    /**
     * The charset flag of the snippet; non-zero means the snippet needs
     * re-decoding as UTF-8.
     */
    private int snippetCs = 0;

    /**
     * The read flag of the conversation.
     */
    private int read = 0;

    /**
     * The attachment flag of the conversation.
     */
    private int hasAttachment = 0;

    /**
     * Load state; 3 once the messages are loaded.
     */
    private int state = 0;

    /**
     * The summary fields keep their defaults until updateFrom is called with a row whose _id
     * matches threadId.
     */
    protected Conversation(int threadId, Context context) {
        this.context = context;
        this.threadId = threadId;
        this.selected = false;
        this.listeners = new ArrayList();
    }

    /**
     * Builds a comma-separated address list for one MMS from its addr table. Mode 1 selects rows
     * of type 137 and any other mode selects type 151. Returns an empty string when the query
     * fails or finds no rows, and loadMms then skips the message.
     */
    public static String getAddresses(Context context, int mode, int id) {
        String selection = "msg_id = " + id + " AND type = ";
        if (mode == 1) {
            selection += 137;
        } else {
            selection += 151;
        }

        Uri uri = Uri.parse("content://mms/" + id + "/addr");
        Cursor cursor = context.getContentResolver().query(uri, null,
                                                           selection, null, null);
        // A failed query and an empty result both give an empty string; the empty-result path
        // closes the cursor first.
        if (cursor == null) {
            return "";
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return "";
        }

        /* Get all addresses from mms/<mms_id>/addr */
        String mmsSender = "";
        // Each address is followed by a comma, so rows a and b build a,b, before the last comma is
        // cut below. The row count check above guarantees at least one comma is present.
        while (cursor.moveToNext()) {
            mmsSender += cursor.getString(cursor.getColumnIndex("address")) + ",";
        }

        /* Remove tailing comma  */
        mmsSender = mmsSender.substring(0, mmsSender.length() - 1);
        // The prefix check runs on the joined string, so it applies to the first address only.
        if (mmsSender.startsWith("+86")) {
            mmsSender = mmsSender.substring("+86".length());
        }
        cursor.close();
        return mmsSender;
    }

    /**
     * Appends one SmsRecord per MMS row in the thread. Each record is marked as protocol 1, uses
     * the subject as its body and gets an MmsAttachment keyed by the MMS id. Rows whose address
     * lookup returns empty are left out.
     */
    private void loadMms(Context context, int threadId, List messages) {
        String selection = "thread_id=" + threadId;
        Cursor cursor = context.getContentResolver().query(StoragePaths.MMS_URI, null, selection, null, null);
        if (cursor == null) {
            return;
        }

        SmsRecord message;
        while (cursor.moveToNext()) {
            message = new SmsRecord();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            message.setMessageId(id);
            message.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
            message.setProtocol(1);
            // MMS dates are multiplied by 1000 so they sort on the same scale as the SMS
            // timestamps when both lists are merged.
            message.setTimestamp(1000L * cursor.getLong(cursor.getColumnIndex("date")));
            message.setMessageType(cursor.getInt(cursor.getColumnIndex("msg_box")));
            message.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            String subject = cursor.getString(cursor.getColumnIndex("sub"));
            // A missing or empty subject becomes the localized no-subject string. Otherwise each
            // char is taken as one ISO-8859-1 byte and the bytes are decoded as UTF-8; if that
            // fails, the original subject is kept.
            if (subject == null || subject.equals("")) {
                subject = this.context.getString(R.string.msg_no_subject);
            } else {
                try {
                    subject = new String(subject.getBytes("ISO8859_1"), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            message.setBody(subject);
            long size = cursor.getLong(cursor.getColumnIndex("m_size"));
            // The message box value serves as the mode, so it decides which address type
            // getAddresses filters on.
            String sender = getAddresses(context, message.getMessageType(), id);
            if (sender.equals("")) {
                continue;
            }

            message.setAddress(sender);
            message.setAttachment(new MmsAttachment(id));
            messages.add(message);
        }
        cursor.close();
    }

    /**
     * Appends one SmsRecord per SMS row in the thread. Addresses lose a leading +86 and all
     * dashes, so +86138-0000-0000 becomes 13800000000. Rows whose body holds a bracketed file
     * link, or whose protocol holds the GUAGUA: marker, get an attachment, either from
     * MessageDatabase by id or built from the link. All other rows get protocol 0.
     */
    private static void loadSms(Context context, int threadId, List messages) {
        String selection = "thread_id=" + threadId;
        Cursor cursor = context.getContentResolver().query(StoragePaths.SMS_URI, null, selection, null, null);

        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            SmsRecord message = new SmsRecord();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            message.setMessageId(id);
            message.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));

            String address = cursor.getString(cursor.getColumnIndex("address"));
            if (address != null) {
                if (address.startsWith("+86")) {
                    address = address.substring("+86".length());
                }
                address = address.replace("-", "");

                message.setAddress(address);
            }
            message.setTimestamp(cursor.getLong(cursor.getColumnIndex("date")));
            message.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            message.setMessageType(cursor.getInt(cursor.getColumnIndex("type")));
            message.setBody(cursor.getString(cursor.getColumnIndex("body")));
            message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // parseProtocol receives the raw column, which may be null. The GUAGUA:-1 substitute
            // below applies only to the local copy used to detect attachments.
            message.parseProtocol(cursor.getString(cursor.getColumnIndex("protocol")));

            String body = cursor.getString(cursor.getColumnIndex("body"));
            String protocol = cursor.getString(cursor.getColumnIndex("protocol"));

            message.setBody(body);
            // A null protocol becomes GUAGUA:-1, which contains the marker. Such a row enters the
            // attachment branch, parses attachId as -1 and so depends on the link in the body.
            if (protocol == null) {
                protocol = "GUAGUA:-1";
            }
            if ((body != null && body.contains("[http://files.example"))
                    || protocol.contains("GUAGUA:")) {
                int attachId = -1;
                String url = null;
                if (protocol.contains("GUAGUA:")) {
                    // The id runs from after the marker to the next colon, or to the end:
                    // GUAGUA:12:x and GUAGUA:12 both give 12. A non-numeric id raises
                    // NumberFormatException, which is not caught in this method.
                    int index = protocol.indexOf(':', "GUAGUA:".length());
                    if (index == -1) {
                        attachId = Integer.valueOf(protocol.substring("GUAGUA:".length()));
                    } else {
                        attachId = Integer.valueOf(protocol.substring("GUAGUA:".length(), index));
                    }
                }
                Attachment attachment = null;
                if (attachId != -1) {
                    attachment = MessageDatabase.loadMessage(attachId);
                    if (attachment != null) {
                        message.setAttachment(attachment);
                    }
                }
                // Fall back to the download link embedded in the body
                if (attachment == null && body != null) {
                    // The link bounds leave out the brackets: linkStart + 1 skips the opening
                    // bracket, and linkEnd is the first closing bracket after it.
                    int linkStart = body.indexOf("[http://files.example");
                    int linkEnd = body.indexOf(']', linkStart);
                    if (linkStart != -1 && linkEnd != -1) {
                        url = body.substring(linkStart + 1, linkEnd);
                    }
                }

                if (url != null) {
                    // Splitting on slashes yields the scheme, an empty string and the host first,
                    // so seven parts mean four path segments. The second path segment is the size,
                    // the third the extension and the fourth the base name; segments 1024, jpg and
                    // photo give photo.jpg of size 1024.
                    String[] parts = url.split("/");
                    // A link whose size segment is not a number gives no attachment, like a link of
                    // another length.
                    if (parts.length == 7 && parts[4].matches("\\d+")) {
                        String fullName = parts[6] + "." + parts[5];
                        long size = Long.parseLong(parts[4]);

                        message.setAttachment(MediaItemFactory.getInstance().createItem(null, fullName, size));
                        // The attach id is cleared before the protocol is rebuilt from it. The
                        // protocol therefore carries the id that getAttachId reports after
                        // clearing, not the one parsed from the column.
                        message.clearAttachId();
                        message.setAttachUrl(url);

                        message.parseProtocol("GUAGUA:" + message.getAttachId());
                    }
                }
            } else {
                // Rows with no attachment marker become protocol 0, and ThreadUpdateTask later
                // sends protocol 0 records to the SMS delete.
                message.setProtocol(0);
            }

            message.setFlagged(false);

            messages.add(message);
        }
        cursor.close();
    }

    /**
     * Notifies all listeners that the conversation has changed.
     */
    final void notifyListeners() {
        // Sets state 3 before notifying, so every listener receives 3. The method runs after a
        // reload in updateFrom and after deletions in ThreadUpdateTask, on whichever thread called
        // it.
        this.state = 3;
        // Notify all registered listeners of the change of status.
        for (Iterator i = this.listeners.iterator(); i.hasNext(); ) {
            ((ResultListener) i.next()).onResult(this.state);
        }
    }

    /**
     * Get the thread ID associated with the conversation.
     *
     * @return The conversation's thread ID
     */
    public final int getThreadId() {
        return this.threadId;
    }

    /**
     * Updates the conversation from data returned by an SQLite query to conversations.
     *
     * @param input The data source
     * @throws IllegalArgumentException Thrown when the source data is invalid for updating
     */
    public final synchronized void updateFrom(Cursor input) {
        // Verify the thread ID first
        int newID = input.getInt(input.getColumnIndex("_id"));
        // A row for a different thread is rejected, so each cursor row must go to the conversation
        // cached under the same id.
        if (this.threadId != newID) {
            throw new IllegalArgumentException("mismatch thread_id");
        }
        int oldRead = this.read;
        String recipientIds = input.getString(input.getColumnIndex("recipient_ids"));
        // Recipients resolve through the manager's id-to-address map, so they are filled only once
        // LoadTask has stored the canonical addresses.
        this.recipients = ConversationManager.getInstance().parseRecipients(recipientIds);
        this.read = input.getInt(input.getColumnIndex("read"));
        this.hasAttachment = input.getInt(input.getColumnIndex("has_attachment"));
        this.snippetCs = input.getInt(input.getColumnIndex("snippet_cs"));
        this.snippet = input.getString(input.getColumnIndex("snippet"));
        if (snippet != null && !snippet.equals("")) {
            // Only a non-zero snippet_cs triggers the ISO-8859-1 to UTF-8 re-decode. A null or
            // empty snippet becomes the no-subject string whatever the flag holds.
            if (this.snippetCs != 0) {
                try {
                    snippet = new String(snippet.getBytes("ISO8859_1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.snippet = this.context.getString(R.string.msg_no_subject);
        }

        // Update date and count
        long oldDate = this.date;
        int oldCount = this.messageCount;
        this.date = input.getLong(input.getColumnIndex("date"));
        this.messageCount = input.getInt(input.getColumnIndex("message_count"));

        // Update content if neccessary
        boolean contentChanged =
                (oldDate != this.date)
                        || (oldCount != this.messageCount)
                        || (oldRead != this.read);

        // Put all messages into one list sorted in ascending order by date
        if (contentChanged) {
            smsMessages.clear();
            mmsMessages.clear();

            loadSms(this.context, this.threadId, smsMessages);
            loadMms(this.context, this.threadId, mmsMessages);

            List result = new ArrayList();
            result.addAll(smsMessages);
            result.addAll(mmsMessages);

            // Collections.sort is stable, so an SMS added first stays ahead of an MMS with the
            // same timestamp.
            Collections.sort(result, new DateComparator(this));
            // Update messages to the new ones.
            this.messages = result;

            this.notifyListeners();
        }
    }

    /**
     * Returns the current list reference; updateFrom and removeMessages replace it rather than
     * edit it.
     */
    public final List getMessages() {
        return messages;
    }

    /**
     * Iterated by notifyListeners on the thread that runs updateFrom or ThreadUpdateTask, and
     * changed by addListener and removeListener on their callers' threads.
     */
    private final Collection listeners;

    /**
     * Registers a listener for this particular conversation.
     *
     * @param listener A {@link ResultListener ResultListener} instance.
     */
    public final void addListener(ResultListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes a previously registered listener.
     *
     * @param listener A {@link ResultListener ResultListener} instance.
     */
    public final void removeListener(ResultListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Deletes the messages handed in by the given {@link List List} instance.
     *
     * @param messages A list of messages to be removed.
     */
    public final void removeMessages(List messages) {
        // Null or empty input returns before any copy is made or any background deletion starts.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Works on a copy, so the list object readers already hold is never modified.
        List remaining = new ArrayList(this.messages);
        for (Iterator i = messages.iterator(); i.hasNext(); ) {
            SmsRecord m = (SmsRecord) i.next();
            // Matches on message id and protocol together, since an SMS and an MMS come from
            // separate providers and can share a numeric id. After a removal x is set to -1, so
            // the loop increment restarts the scan at index 0 and every matching entry is removed.
            for (int x = 0; x < remaining.size(); x++) {
                SmsRecord n = (SmsRecord) remaining.get(x);
                if (m.getMessageId() == n.getMessageId() &&
                        m.getProtocol() == n.getProtocol()) {
                    remaining.remove(x);
                    x = -1;
                }
            }
        }
        // The in-memory list changes before the provider deletion starts, so getMessages reflects
        // the removal at once. ThreadUpdateTask then deletes the rows and notifies listeners.
        this.messages = remaining;
        (new Thread(new ThreadUpdateTask(this, messages))).start();
    }

    /**
     * Whether the conversation is selected in the conversations list.
     */
    private boolean selected;

    /**
     * Sets the selection state of the conversation.
     *
     * @param toggle The boolean value
     */
    public final void setSelected(boolean toggle) {
        this.selected = toggle;
    }

    /**
     * @return Whether this conversation is selected in the conversations list.
     */
    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Returns the number of messages having been sent in the conversation.
     *
     * @return The number of messages.
     */
    public final int getMessageCount() {
        return this.messageCount;
    }

    /**
     * Return the recipients as a string of (comma-separated) addresses.
     */
    public final String getRecipientsString() {
        // Joins the recipients with commas and cuts at the last comma, so a and b give a,b.
        // findThreadId compares its search string against exactly this form.
        String response = "";
        for (Iterator i = this.recipients.iterator(); i.hasNext(); ) {
            String address = (String) i.next();
            response += address + ",";
        }
        return response.substring(0, response.lastIndexOf(','));
    }

    /**
     * Returns a {@link List List} instance representing the recipients (phone numbers) of the
     * conversation.
     *
     * @return The list of recipients.
     */
    public final List getRecipients() {
        return this.recipients;
    }

    /**
     * Gets the number of unread messages in this conversation.
     *
     * @return The unread message count.
     */
    public final int getUnreadCount() {
        // Counted from the loaded messages rather than the thread's read flag, so it stays 0 until
        // updateFrom has loaded messages.
        int result = 0;
        for (Iterator i = this.messages.iterator(); i.hasNext(); ) {
            SmsRecord m = (SmsRecord) i.next();
            if (m.getRead() == 0) {
                result += 1;
            }
        }
        return result;
    }

    /**
     * Returns the snippet of the conversation.
     *
     * @return The snippet.
     */
    public final String getSnippet() {
        return this.snippet;
    }

    /**
     * Returns the date of the conversation's newest message.
     *
     * @return The date in UNIX format.
     */
    public final long getDate() {
        return this.date;
    }

    /**
     * Marks all messages belonging to the thread as read.
     */
    public final void markAsRead() {
        // Skips the update when the cached read flag is already non-zero. The flag is not changed
        // here; only a later updateFrom refreshes it.
        boolean ok = (this.read == 0);
        if (!ok) {
            // don't need to mark as read.
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read", "1");
        // The update targets this thread id under the combined mms-sms conversations URI and sets
        // read to 1 through the provider.
        Uri uri = Uri.parse("content://mms-sms/conversations/" + this.threadId);
        this.context.getContentResolver().update(uri, values, null, null);
    }
}

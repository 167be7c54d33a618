/*
 * A mutable record that mirrors one row of the system SMS provider and links it to an attachment
 * row in MessageDatabase. The text is kept split: setBody pulls the attachment link and
 * description out of the body, and getDisplayText joins them back when the row is rewritten.
 * insertRecord creates the row and learns messageId; saveOrUpdate and saveIfNew store the
 * attachment, learn attachId and then rewrite the row through updateRecord, which finds the row by
 * messageId, so insertRecord must succeed first. The protocol column carries attachId and
 * attachIndex in the form parseProtocol reads.
 */
package com.norravel.guagua.tool;

import android.content.ContentValues;
import android.net.Uri;

import com.norravel.guagua.attach.Attachment;

/**
 * One SMS row plus optional Guagua attachment data. -1 in attachId, attachIndex or messageId means
 * not stored yet.
 */
public final class SmsRecord {
    private Attachment attachment;
    private String address,
        body,
        subject,
        attachUrl,
        attachDescribe;
    /**
     * The setter leaves messageType at 1 or 2 only, parseProtocol sets protocol to 2, and status
     * starts at 64 from the constructor.
     */
    private int read,
                threadId,
                attachId,
                attachIndex,
                attachStatus,
                protocol,
                messageId,        // 消息ID
                messageType,     //短信类型
                status;          //消息状态
    private boolean   flagged;
    /**
     * timestamp lives only in memory and in toString; neither insertRecord nor updateRecord writes
     * it into the row.
     */
    private long    timestamp;

    /**
     * read, threadId and messageType stay 0 and address stays null, so a record that never calls
     * setMessageType is inserted with type "0".
     */
    public SmsRecord() {
        attachIndex = -1;                      // 短信中附件信息：附件序号
        attachStatus = -1;
        body = "";                             // 短信内容
        timestamp = 0;                         // 时间戳
        subject = "";                          // 短信主题
        flagged = false;
        status = 64;                           // 消息状态
        protocol = 0;
        attachId = -1;                         // 附件信息：附件ID
        attachUrl = "";                        // 附件信息：附件URL
        messageId = -1;                        // 消息ID
        attachDescribe = "";                   // 附件描述
    }

    public final int getAttachId() {
        return this.attachId;
    }

    public final void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Resetting to -1 makes the next saveOrUpdate or saveIfNew insert a new attachment row.
     */
    public final void clearAttachId() {
        this.attachId = -1;
    }

    public final void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * Splits a body carrying the bracketed link getDisplayText writes. E.g. "hi\n[<url>]photo"
     * gives linkStart = 3, body "hi", attachUrl "<url>", attachDescribe "photo". The character before '['
     * is always dropped. Null leaves the body unchanged.
     */
    public final void setBody(String body) {
        if (body != null) {
            this.body = body;
            // Only a bracket opening a link to the file server counts; any other bracketed text
            // stays in the body.
            int linkStart = this.body.indexOf("[http://files.example");
            // The link ends at the last ']' anywhere in the body, and whatever follows it becomes
            // the description.
            int linkEnd = this.body.lastIndexOf(']');
            if (linkStart != -1 && linkEnd != -1) {
                this.attachUrl = this.body.substring(linkStart + 1, linkEnd);
                // A body that ends right at ']' leaves attachDescribe at its earlier value instead
                // of clearing it.
                if (linkEnd + 1 < this.body.length()) {
                    this.attachDescribe = this.body.substring(linkEnd + 1);
                }
                if (linkStart > 0) {
                    this.body = this.body.substring(0, linkStart - 1);
                } else {
                    this.body = "";
                }
            }
        }
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final void setRead(int read) {
        this.read = read;
    }

    public final void parseProtocol(String protocol) {
        // Reads "GUAGUA:id:index", e.g. "GUAGUA:12:3" gives attachId 12 and attachIndex 3. Missing
        // fields keep their values, and a non-numeric one throws NumberFormatException.
        if (protocol != null && protocol.contains("GUAGUA:")) {
            // Any string containing the prefix sets protocol to 2, even when no numbers follow it.
            this.protocol = 2;
            // The check is contains, not startsWith, so "X GUAGUA:5" splits into "X GUAGUA" and
            // "5", and attachId becomes 5.
            String[] values = protocol.split(":");

            // 格式: GUAGUA:附件ID:附件序号
            if (values.length > 1) {
                this.attachId = Integer.valueOf(values[1]).intValue();
            }
            if (values.length > 2) {
                this.attachIndex = Integer.valueOf(values[2]).intValue();
            }
        }
    }

    public final int getThreadId() {
        return this.threadId;
    }

    public final void setMessageType(int type) {
        // Any value of 2 or more is stored as 2, anything lower as 1.
        if (type >= 2) {
            this.messageType = 2;
        } else {
            this.messageType = 1;
        }
    }

    public final void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setAttachDescribe(String describe) {
        this.attachDescribe = describe;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public final int getRead() {
        return this.read;
    }

    public final void setAttachIndex(int attachIndex) {
        this.attachIndex = attachIndex;
    }

    public final int getMessageType() {
        return this.messageType;
    }

    public final void setAttachStatus(int attachStatus) {
        this.attachStatus = attachStatus;
    }

    public final String getBody() {
        return this.body;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final Attachment getAttachment() {
        return this.attachment;
    }

    public final int getProtocol() {
        return this.protocol;
    }

    public final String getAttachUrl() {
        return this.attachUrl;
    }

    public final String getDisplayText() {
        // Rebuilds the form setBody splits, so reading it back yields the same url and
        // description.
        if ("".equals(this.attachUrl)) {
            return this.body;
        }
        // A body "hi" with url U and description "photo" gives "hi\n[U]photo", and setBody later
        // drops that '\n' because it is the character before '['.
        return this.body + '\n' + '[' + this.attachUrl + ']' + this.attachDescribe;
    }

    /**
     * attachId -1 means the attachment has no MessageDatabase row yet, and the inserted id is kept
     * for later updates. Either way the SMS row is rewritten.
     */
    public final void saveOrUpdate() {
        if (this.attachId == -1) {
            // The result of insertMessage becomes attachId; if it is -1, the next call inserts
            // again.
            this.attachId = MessageDatabase.insertMessage(this.attachment);
        } else {
            MessageDatabase.updateMessage(this.attachId, this.attachment);
        }
        // The row is rewritten after the attachment write, so the protocol column carries the new
        // attachId.
        updateRecord();
    }

    /**
     * Stores the attachment and updates the SMS row only while attachId is -1. Later calls do
     * nothing.
     */
    public final void saveIfNew() {
        if (this.attachId == -1) {
            this.attachId = MessageDatabase.insertMessage(this.attachment);
            updateRecord();
        }
    }

    /**
     * The row is found by messageId, so this changes nothing while messageId is still -1, that is,
     * before insertRecord has succeeded.
     */
    public final void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("address", this.address);
        // Same format parseProtocol reads, e.g. attachId 7 and index 2 give "GUAGUA:7:2".
        values.put("protocol", "GUAGUA:" + this.attachId + ":" + this.attachIndex);
        // status is written here as a string, while insertRecord writes it as an int.
        values.put("status", String.valueOf(this.status));
        values.put("body", getDisplayText());
        // The row's date becomes the update time, not the timestamp field.
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        // messageId is an int concatenated into the where clause, so no selection arguments are
        // needed.
        AppContext.getContext().getContentResolver().update(Uri.parse("content://sms/"), values, "_id = " + this.messageId, null);
    }

    public final void insertRecord() {
        // Inserts only while messageId is -1, so callers reset it to get a new row. Writes the
        // bare body, while updateRecord writes the display text.
        if (this.messageId == -1) {
            ContentValues values = new ContentValues();
            values.put("address", this.address);
            values.put("protocol", "GUAGUA:" + this.attachId + ":" + this.attachIndex);
            // New rows are always marked read, whatever the read field holds.
            values.put("read", "1");
            values.put("status", this.status);
            values.put("body", this.body);
            // The type comes from setMessageType, so it is 1, 2 or the default 0.
            values.put("type", String.valueOf(this.messageType));
            // A refused insert answers null and leaves messageId at -1.
            Uri inserted = AppContext.getContext().getContentResolver().insert(Uri.parse("content://sms/"), values);
            String path = inserted == null ? null : inserted.getPath();
            // A path without '/' also leaves messageId at -1.
            if (path != null && path.contains("/")) {
                // The new row's path looks like "/123", so the digits after the '/' become messageId.
                this.messageId = Integer.parseInt(path.substring(path.indexOf('/') + 1));
            }
        }
    }

    public final int getAttachIndex() {
        return attachIndex;
    }

    public final int getAttachStatus() {
        return attachStatus;
    }

    @Override
    public final String toString() {
        // This text is for debugging only; address, read, attachIndex and messageType are left
        // out.
        return "body: " + this.body + ", date: " + this.timestamp + ", sub: " + this.subject + ", status: " + this.status + ", protocol: " + this.protocol + ", attachId: " + this.attachId + ", attachUrl: " + this.attachUrl + ", id: " + this.messageId + ", attach_describe: " + this.attachDescribe + ", thread_id: " + this.threadId;
    }
}

/*
 * Takes the incoming SMS broadcast for itself and joins the parts of a possibly multi-part message
 * into one body. It looks up the sender in the contact list and writes the result to the system
 * inbox. storeMessage then sounds the alert and shows the popup. If the insert fails, the
 * broadcast is released so other receivers still get the message.
 */
package com.norravel.guagua.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.norravel.guagua.activity.R;
import com.norravel.guagua.notify.MessageObserver;
import com.norravel.guagua.tool.AppContext;
import com.norravel.guagua.tool.Contact;
import com.norravel.guagua.tool.ContactManager;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        abortBroadcast(); // 系统收到的短信广播混拦截
        StringBuilder body = new StringBuilder(); // 短信内容
        String senderName = context.getResources().getText(R.string.unkown)
                .toString(); // 短信发件人名称
        long senderTime = 0; // 收到短信的时间
        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus");
        String senderNumber = ""; // 短信发件人号码
        // Every PDU overwrites the sender number, time and name, so the last part decides them,
        // while each part's body is appended in order.
        for (int i = 0; i < pdus.length; i++) { // 循环获取短信内容
            byte[] byteMessage = (byte[]) pdus[i];
            SmsMessage message = SmsMessage.createFromPdu(byteMessage);
            senderNumber = message.getOriginatingAddress();
            // A leading +86 country code is dropped before the contact lookup, so "+86123" becomes
            // "123".
            if (senderNumber.startsWith("+86")) {
                senderNumber = senderNumber.substring(3);
            }
            senderTime = message.getTimestampMillis();
            Contact contact = ContactManager.getInstance().findContact(senderNumber);
            if (contact == null) {
                senderName = context.getResources().getText(R.string.unkown).toString();
            } else {
                senderName = contact.getName();
            }
            body.append(message.getDisplayMessageBody()); // 短信正文
        }
        String smsbody = body.toString();
        String address = senderNumber;
        if (address == null) {
            address = "null";
        } else {
            // For an address holding '@', only the part before it is stored, so "name@host"
            // becomes "name"; the full senderNumber still goes to the popup.
            int nPos = address.indexOf('@');
            if (nPos == -1) {
                address = senderNumber;
            } else {
                address = address.substring(0, nPos);
            }
        }
        // A message the inbox refused goes on to the other receivers.
        if (!storeMessage(address, smsbody, senderName, senderNumber, senderTime)) {
            clearAbortBroadcast();
        }
    }

    /**
     * Writes a received message to the system inbox, then alerts and shows the popup; AdManager
     * reuses it for free messages. Answers false when the inbox refused the row.
     */
    public static boolean storeMessage(String address, String smsbody, String senderName, String senderNumber, long senderTime) {
        // 向系统数据库中插入短信
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("protocol", "GUAGUA:-1:" + 0);
        // read "0" marks the row unread, which is what MessageObserver's "read = 0" query counts
        // for the status-bar notice.
        values.put("read", "0");
        values.put("status", String.valueOf(0));
        values.put("body", smsbody);
        values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        ContentResolver contentResolver = AppContext.getContext()
                .getContentResolver();
        Uri uri = contentResolver.insert(Uri.parse("content://sms/"), values);
        String path = uri == null ? null : uri.getPath();
        // The new row's id is the text after the first slash of the returned path; alert and popup
        // happen only when such a path exists.
        if (path != null && path.contains("/")) {
            String smsId = path.substring(path.indexOf('/') + 1); // 系统生成短信的id
            MessageObserver.playAlert(); // 声音提醒
            MessageObserver.showPopup(senderName, smsbody, senderNumber,
                    senderTime, smsId);
        }
        // Success depends only on the insert returning a uri, not on whether the popup was shown.
        return uri != null;
    }

}

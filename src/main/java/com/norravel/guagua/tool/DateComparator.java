/*
 * Orders SmsRecord objects by ascending timestamp; Conversation uses it to merge its SMS and MMS
 * lists. It compares with explicit branches, which avoids the overflow that subtracting two long
 * timestamps and casting the result to int could cause.
 */
package com.norravel.guagua.tool;

import java.util.Comparator;

/**
 * A comparator class that is used for date comparison of messages.
 */
public final class DateComparator implements Comparator {
    final Conversation conversation;

    protected DateComparator(Conversation conversation) {
        this.conversation = conversation;
    }

    public final int compare(Object first, Object second) {
        SmsRecord firstMessage = (SmsRecord) first;
        SmsRecord secondMessage = (SmsRecord) second;
        long x = firstMessage.getTimestamp();
        long y = secondMessage.getTimestamp();
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}

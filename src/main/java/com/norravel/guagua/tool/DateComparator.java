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

    public final int compare(Object n, Object m) {
        SmsRecord n1 = (SmsRecord) n;
        SmsRecord m1 = (SmsRecord) m;
        long x = n1.getTimestamp();
        long y = m1.getTimestamp();
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}

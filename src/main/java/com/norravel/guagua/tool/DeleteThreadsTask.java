/*
 * Background thread that deletes every message in the listed threads with one provider delete on
 * the conversations URI. The where clause is built from the ids' string forms, so ids 4 and 9 give
 * thread_id in (4,9). A null or empty list deletes nothing.
 */
package com.norravel.guagua.tool;

import java.util.List;

final class DeleteThreadsTask extends Thread {
    final ConversationManager manager;
    private final List threadIds;

    DeleteThreadsTask(ConversationManager manager, List threadIds) {
        super();
        this.manager = manager;
        this.threadIds = threadIds;
    }

    public final void run() {
        if (this.threadIds == null || this.threadIds.isEmpty()) {
            return;
        }
        // Remove all messages having the respective thread IDs
        StringBuffer query = new StringBuffer("thread_id in (");
        query.append(this.threadIds.get(0));
        for (int i = 1; i < this.threadIds.size(); i++) {
            query.append(",").append(this.threadIds.get(i));
        }
        query = query.append(")");

        this.manager.context.getContentResolver().delete(StoragePaths.CONVERSATIONS_URI, query.toString(), null);
    }
}

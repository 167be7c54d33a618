/*
 * Background loader for ConversationManager. It first replaces the recipient-id-to-address map
 * from the canonical addresses table and announces state 1, then loads every conversation,
 * publishes the thread list and announces state 3. Addresses must come first because each
 * conversation resolves its recipient ids through that map during loadConversations. Listeners are
 * called on this worker thread.
 */
package com.norravel.guagua.tool;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class LoadTask implements Runnable {
    final ConversationManager manager;

    LoadTask(ConversationManager manager) {
        this.manager = manager;
    }

    public final void run() {
        // Load the canonical addresses
        Cursor cursor = this.manager.context.getContentResolver().query(StoragePaths.CANONICAL_ADDRESSES_URI,
                null, null, null, null);
        if (cursor != null) {
            HashMap addresses = new HashMap();
            long id;
            String address;
            while (cursor.moveToNext()) {
                // Columns are read by position, with column 0 as the id and column 1 as the
                // address.
                id = cursor.getLong(0);
                address = cursor.getString(1);
                addresses.put(new Long(id), address);
            }
            cursor.close();
            // A fresh map is built and then assigned, so readers see either the old map or the
            // complete new one. A failed query keeps the old map.
            this.manager.contactNames = addresses;
        }
        this.manager.version = 1;
        for (Iterator i = this.manager.listeners.iterator(); i.hasNext(); ) {
            ((ResultListener) i.next()).onResult(this.manager.version);
        }

        // Load the conversations
        List result = this.manager.loadConversations();
        if (result != null) {
            this.manager.threads = result;
        }

        this.manager.version = 3;
        for (Iterator i = this.manager.listeners.iterator(); i.hasNext(); ) {
            ((ResultListener) i.next()).onResult(this.manager.version);
        }
    }
}

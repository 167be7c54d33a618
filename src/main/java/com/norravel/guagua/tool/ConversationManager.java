/*
 * Registry of conversations for the process, created by init and fetched through getInstance,
 * which throws until init has run. The constructor starts a background LoadTask and registers a
 * ChangeObserver, so every provider change triggers another reload. LoadTask fills the
 * recipient-id-to-address map and then calls loadConversations, which reuses the cached
 * Conversation for each thread id and updates it from its row. Listeners hear state 1 after the
 * addresses load and state 3 after the conversations load.
 */
package com.norravel.guagua.tool;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class represents a conversation handler, which administrates a bunch of conversations.
 */
public final class ConversationManager {
    /**
     * init replaces this on every call, and getInstance returns whatever was assigned last.
     */
    public static ConversationManager instance = null;

    public static final ConversationManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Uninitialized.");
        }
        return instance;
    }

    /**
     * Each call builds a new manager, which starts its own load and registers its own observer.
     */
    public static void init(Context context) {
        instance = new ConversationManager(context);
    }

    /**
     * The load state: 1 once the addresses are loaded, 3 once the conversations are loaded.
     */
    int version = 0;

    /**
     * The list of conversations.
     */
    List threads = new ArrayList();

    /**
     * The data source context.
     */
    final Context context;

    /**
     * Mapping of recipient IDs to canonical addresses.
     */
    HashMap contactNames = new HashMap();

    /**
     * Already loaded conversations.
     */
    private final Map conversations;

    private final int mode;

    /**
     * The observer's Handler is created on the calling thread, so init must run on a thread with a
     * Looper, and onChange callbacks arrive on that thread.
     */
    private ConversationManager(Context context) {
        this.mode = 0;
        this.context = context;
        // Load threads fill the map and walk the listeners while the UI thread reads and changes
        // them.
        this.conversations = new ConcurrentHashMap();
        this.listeners = new CopyOnWriteArrayList();

        // The first load starts before the observer is registered. It runs on its own thread and
        // the constructor returns without waiting for it.
        this.reload();

        // Reload whenever the conversations change.
        this.context.getContentResolver().registerContentObserver(StoragePaths.CONVERSATIONS_URI,
                    true, new ChangeObserver(new Handler()));
    }

    /**
     * Reloads the entire data source and updates all conversations.
     */
    final void reload() {
        (new Thread(new LoadTask(this))).start();
    }

    /**
     * Finds the thread id for the multiple receipients.
     *
     * @param search The search receipients
     * @return The existing thread id, -1 if not found.
     */
    public final long findThreadId(String search) {
        // Compares against each conversation's comma-joined recipient string, so the search must
        // use the same order and format, such as a,b. Keys are the Long thread ids stored by
        // loadConversations; the first match wins and -1 means none.
        for (Iterator i = this.conversations.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            Conversation conversation = (Conversation) entry.getValue();
            if (conversation.getRecipientsString().equals(search)) {
                return ((Long) entry.getKey()).longValue();
            }
        }
        return -1;
    }

    /**
     * Returns the conversation specified by the given conversation ID or {@code null} if the
     * ID does not exist.
     *
     * @param id The ID of the conversation to be returned
     * @return The conversation
     */
    public final Conversation getConversation(int id) {
        // Keys are stored as Long, so the int id is boxed as a Long; an Integer key would never
        // match.
        return (Conversation) this.conversations.get(new Long(id));
    }

    /**
     * Use for listening to the conversation manager data load process.
     */
    final Collection listeners;

    /**
     * Listeners receive states 1 and 3 from LoadTask on its worker thread. A null listener is
     * ignored.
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
     * Returns the list last published by LoadTask, newest first. Each reload replaces it as a
     * whole rather than editing it.
     */
    public final List getThreads() {
        return threads;
    }

    /**
     * Deletes the conversations with the thread IDs given by the
     * {@link java.util.List List} instance.
     *
     * <b>Note</b>: The deletion runs on a separate {@link Thread Thread} instance.
     *
     * @param threadIds A list of thread IDs identifying the conversations to be deleted.
     */
    public final void deleteThreads(List threadIds) {
        (new DeleteThreadsTask(this, threadIds)).start();
    }

    /**
     * Loads and returns all conversations currently known to the SMS or MMS database.
     *
     * @return The list of conversations.
     */
    protected final List loadConversations() {
        // Queries all threads, newest first. A failed query yields an empty list, which LoadTask
        // still publishes because it is non-null.
        List result = new ArrayList();
        Cursor cursor = this.context.getContentResolver().query(StoragePaths.THREADS_URI,
                null, null, null, "date desc");
        if (cursor == null) {
            return result;
        }
        Conversation current;
        int id;
        Long threadId;
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            threadId = new Long(id);
            // Existing Conversation objects are reused, so their listeners and selection survive a
            // reload, and updateFrom reloads messages only when the row has changed.
            current = (Conversation) this.conversations.get(threadId);
            if (current == null) {
                current = new Conversation(id, context);
                this.conversations.put(threadId, current);
            }
            // Runs synchronously for each row, so every changed thread's messages are loaded
            // inside this loop on the loader thread.
            current.updateFrom(cursor);
            result.add(current);
        }
        cursor.close();
        return result;
    }

    /**
     * Parses the given string into a {@link List} instance containing the parsed recipients. Each
     * recipient must be encoded as the respective integer ID, otherwise, they are silently ignored.
     *
     * @param toBeParsed The string to be parsed.
     * @return The list containing all parsed recipients.
     */
    public  final List parseRecipients(String toBeParsed) {
        List result = new ArrayList();
        // Ids are separated by spaces. Unknown or non-numeric ids are dropped and a leading +86 is
        // removed, so for 3 5, with 3 mapped to +8613800000000 and 5 unmapped, the result is just
        // 13800000000.
        String[] recipientIds = toBeParsed.split(" ");
        for (int i = 0; i < recipientIds.length; i += 1) {
            try {
                // The parsed long is autoboxed to Long, which matches the Long keys LoadTask
                // stores.
                String recipient = (String) contactNames.get(Long.parseLong(recipientIds[i]));
                if (recipient != null) {
                    if (recipient.startsWith("+86")) {
                        recipient = recipient.substring("+86".length());
                    }
                    result.add(recipient);
                }
            } catch (NumberFormatException nfe) {
                // ignore the IDs that cannot be parsed.
            }
        }
        // A single recipient whose address holds commas is split into separate entries, so one
        // entry a,b becomes two.
        if (result.size() == 1) {
            String phoneNumbers = (String) result.get(0);
            if (phoneNumbers.contains(",")) {
                String[] numbers = phoneNumbers.split(",");
                result.clear();
                for (String number : numbers) {
                    result.add(number);
                }
            }
        }
        return result;
    }

    protected final void finalize() {
    }
}

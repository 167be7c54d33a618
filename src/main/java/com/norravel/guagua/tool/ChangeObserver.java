/*
 * Content observer that reacts to any change by starting a full background reload through the
 * ConversationManager singleton, which must already be initialized.
 */
package com.norravel.guagua.tool;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the conversations when the observed content changes.
 */
final class ChangeObserver extends ContentObserver {

    public ChangeObserver(Handler handler) {
        super(handler);
    }

    public final void onChange(boolean selfChange) {
        ConversationManager.getInstance().reload();
    }
}

/*
 * A Runnable that dismisses its owner's progressDialog; the field is read when run executes, so
 * the dialog must have been set by then.
 */
package com.norravel.guagua.tool;

/**
 * Posted to the UI thread once the APK is saved or the download failed; closes the download dialog.
 */
final class DismissProgressTask implements Runnable {
    final UpdateDownloader owner;

    DismissProgressTask(UpdateDownloader owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.progressDialog.dismiss();
    }
}

/*
 * Holds the fixed locations the app shares: folders under one root on external storage, broadcast
 * action strings, and content URIs for the platform's SMS and MMS providers. Every folder string
 * ends in a slash, so callers append a file name directly.
 */
package com.norravel.guagua.tool;

import android.net.Uri;
import android.os.Environment;

/**
 * Folders on external storage (each ending in "/"), provider URIs and the service's broadcast
 * actions.
 */
public final class StoragePaths {
    /**
     * Read once when the class loads, so every folder below is fixed at that moment; a later
     * change to the external storage directory is not seen.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/guagua/";

    public static final String DOWNLOAD_DIR = ROOT + "download/";
    // Festival data is written and read in one folder.
    public static final String festivalDir = ROOT + "data/";
    public static final String dataDir = festivalDir;

    public static final String loginAction = "com.norravel.guagua.action.LOGIN";
    public static final String restartLoginAction = "com.norravel.guagua.action.RESTART_LOGIN";
    // Signing in from the settings screen is the same request as loginAction.
    public static final String landingAction = loginAction;

    public static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    public static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
    public static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri MMS_URI = Uri.parse("content://mms");
    public static final Uri mmsContentUri = Uri.parse("content://mms/part");
}

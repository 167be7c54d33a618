/*
 * Static holder for the one Context that the helpers in this package read; getContext returns null
 * until setContext runs, and a later call replaces it.
 */
package com.norravel.guagua.tool;

import android.content.Context;

/**
 * Holds the application context, set once by FXApp when the process starts.
 */
public final class AppContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}

// Stand-in for the logger Play Core (com.google.android.play:core, not served by any registry)
// keeps in b.c and c.e: writes a formatted line to the Android log under "PlayCore".
package com.google.android.play.core.missingsplits;

import android.util.Log;

import java.util.Locale;

public final class Logger {
    private final String prefix;

    Logger(String prefix) {
        this.prefix = prefix;
    }

    /** level is an android.util.Log priority (3 debug, 4 info, 5 warn). */
    public void a(int level, String format, Object[] args) {
        Log.println(level, "PlayCore", prefix + String.format(Locale.US, format, args));
    }
}

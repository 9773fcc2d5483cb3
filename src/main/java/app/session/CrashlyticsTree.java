package app.session;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class CrashlyticsTree extends timber.log.Timber.Tree {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Verbose and debug lines stop here; info and above are queued as text.
        if (priority != Log.VERBOSE && priority != Log.DEBUG) {
            String line = priority + "/" + tag + ": " + message;
            // queue the log line with the time elapsed since the core started
            FirebaseCrashlytics.getInstance().log(line);
            if (t != null) {
                // The throwable itself is queued only for errors and warnings; an info or assert
                // line with a throwable keeps just its message.
                if (priority == Log.ERROR || priority == Log.WARN) {
                    // queue the throwable as a non-fatal report
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        }
    }
}

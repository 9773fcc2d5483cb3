// Stand-in for Play Core's MissingSplitsManagerImpl, class "c" in the library
// (com.google.android.play:core, not served by any registry). MyLinkaiveApp inlines its check and
// reads its parts: the context, the runtime to exit, the component enabler, the shared result and
// the app's tasks.
package com.google.android.play.core.missingsplits;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class c {
    public static final Logger e = new Logger("MissingSplitsManagerImpl: ");

    public final Context a;
    public final Runtime b;
    public final b c;
    public final AtomicReference<Boolean> d;

    public c(Context context, Runtime runtime, b componentEnabler, AtomicReference<Boolean> splitsMissing) {
        this.a = context;
        this.b = runtime;
        this.c = componentEnabler;
        this.d = splitsMissing;
    }

    /** The app's tasks. */
    public List<ActivityManager.AppTask> a() {
        return ((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
    }
}

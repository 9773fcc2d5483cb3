package app.session;

import android.util.Log;

import d.e.c.o.e.k.j0;
import d.e.c.o.e.k.w;

import java.util.Date;

public final class CrashlyticsTree extends o.a.a.b {
    @Override
    public void f(int priority, String tag, String message, Throwable t) {
        k.k.b.g_2.e(message, "message");
        // Verbose and debug lines stop here; info and above are queued as text.
        if (priority != Log.VERBOSE && priority != Log.DEBUG) {
            d.e.c.o.d_2 instance = d.e.c.o.d_2.a();
            String line = priority + "/" + tag + ": " + message;
            // queue the log line with the time elapsed since the core started
            j0 core = instance.a;
            long elapsed = System.currentTimeMillis() - core.d_5;
            w controller = core.g;
            controller.f.b(new d.e.c.o.e.k.m_2(controller, elapsed, line));
            if (t != null) {
                // The throwable itself is queued only for errors and warnings; an info or assert
                // line with a throwable keeps just its message.
                if (priority == Log.ERROR || priority == Log.WARN) {
                    // queue the throwable as a non-fatal report
                    w crashController = d.e.c.o.d_2.a().a.g;
                    // Thread and date are taken now, on the logging thread, because the report
                    // task is queued rather than run here.
                    Thread thread = Thread.currentThread();
                    Date date = new Date();
                    d.e.c.o.e.k.h_2 worker = crashController.f;
                    d.e.c.o.e.k.n_2 task = new d.e.c.o.e.k.n_2(crashController, date, t, thread);
                    worker.b(new d.e.c.o.e.k.i_2(worker, task));
                }
            }
        }
    }
}

package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.sync.AppUtils;
import h.l.b.r;

/**
 * Logs fragment and activity lifecycle events
 */
public class LifecycleLogger extends r.e implements Application.ActivityLifecycleCallbacks {

    /**
     * @param fm FragmentManager
     * @param f fragment
     */
    @Override
    public void a(r fm, Fragment f, Context context) {
        // Arguments are passed to g_2.e by their own parameter names before anything is logged;
        // context goes through it too although the message does not use it.
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        k.k.b.g_2.e(context, "context");
        // The tag is taken from the fragment, so each lifecycle line can be filtered by the
        // fragment that produced it; the underscores only make the event name stand out.
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentAttached_________");
    }

    @Override
    public void b(r fm, Fragment f) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentDestroyed_________");
    }

    @Override
    public void c(r fm, Fragment f) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentDetached_________");
    }

    @Override
    public void d(r fm, Fragment f) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentPaused_________");
    }

    @Override
    public void e(r fm, Fragment f) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentResumed_________");
    }

    @Override
    public void f(r fm, Fragment f, View v, Bundle savedInstanceState) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        k.k.b.g_2.e(v, "v");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentViewCreated_________");
    }

    @Override
    public void g(r fm, Fragment f) {
        k.k.b.g_2.e(fm, "fm");
        k.k.b.g_2.e(f, "f");
        o.a.a.a(AppUtils.getLogTag(f)).d("_________onFragmentViewDestroyed_________");

    }

    /**
     * @param activity activity
     * @param savedInstanceState state
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        k.k.b.g_2.e(activity, "activity");
        // Only whether a saved Bundle was passed is logged, which tells a recreated activity from
        // a fresh start; none of the Bundle's contents are written.
        o.a.a.a(AppUtils.getLogTag(activity)).d("_________onActivityCreated_________" + "savedInstanceState is " + (savedInstanceState == null ? "empty" : "NOT empty"));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        k.k.b.g_2.e(activity, "activity");
        o.a.a.a(AppUtils.getLogTag(activity)).d("_________onActivityDestroyed_________");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        k.k.b.g_2.e(activity, "activity");
        o.a.a.a(AppUtils.getLogTag(activity)).d("_________onActivityPaused_________");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        k.k.b.g_2.e(activity, "activity");
        o.a.a.a(AppUtils.getLogTag(activity)).d("_________onActivityResumed_________");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        k.k.b.g_2.e(activity, "activity");
        o.a.a.a(AppUtils.getLogTag(activity)).d("_________onActivityStarted_________");
    }

    /**
     * @param activity activity
     * @param outState state
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saving state and stopping write no log line; only the other activity events appear.
        k.k.b.g_2.e(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        k.k.b.g_2.e(activity, "activity");
    }
}

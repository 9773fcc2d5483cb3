package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.sync.AppUtils;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * Logs fragment and activity lifecycle events
 */
public class LifecycleLogger extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * @param fm FragmentManager
     * @param f fragment
     */
    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        // Arguments are passed to Intrinsics by their own parameter names before anything is logged;
        // context goes through it too although the message does not use it.
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Intrinsics.checkNotNullParameter(context, "context");
        // The tag is taken from the fragment, so each lifecycle line can be filtered by the
        // fragment that produced it; the underscores only make the event name stand out.
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentAttached_________");
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentDestroyed_________");
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentDetached_________");
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentPaused_________");
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentResumed_________");
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Intrinsics.checkNotNullParameter(v, "v");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentViewCreated_________");
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(f, "f");
        Timber.tag(AppUtils.getLogTag(f)).d("_________onFragmentViewDestroyed_________");

    }

    /**
     * @param activity activity
     * @param savedInstanceState state
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only whether a saved Bundle was passed is logged, which tells a recreated activity from
        // a fresh start; none of the Bundle's contents are written.
        Timber.tag(AppUtils.getLogTag(activity)).d("_________onActivityCreated_________" + "savedInstanceState is " + (savedInstanceState == null ? "empty" : "NOT empty"));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Timber.tag(AppUtils.getLogTag(activity)).d("_________onActivityDestroyed_________");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Timber.tag(AppUtils.getLogTag(activity)).d("_________onActivityPaused_________");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Timber.tag(AppUtils.getLogTag(activity)).d("_________onActivityResumed_________");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Timber.tag(AppUtils.getLogTag(activity)).d("_________onActivityStarted_________");
    }

    /**
     * @param activity activity
     * @param outState state
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saving state and stopping write no log line; only the other activity events appear.
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
}

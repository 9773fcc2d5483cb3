/*
 * Handles a successful token task for the main activity. The received token is saved as the
 * "uniqueUserName" preference and set as a Crashlytics custom key and an Analytics user property.
 * The Analytics user id comes from the token passed to the constructor instead.
 */
package app.home.coroutines;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalvetra.linkaive.views.home.MainActivity;

import app.sync.AppUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Success listener for the instance id token: stores it in the preferences and reports it to Crashlytics and
 * Analytics
 */
public final class FcmTokenSuccessListener implements OnSuccessListener<String> {

    public final MainActivity activity;
    public final String token;

    @Override public void onSuccess(String newToken) {
        MainActivity activity = this.activity;
        AppUtils.putPreferenceValue(activity.getAppPreferences(), "uniqueUserName", newToken);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Kotlin null check that throws on a null token before anything reaches Crashlytics or
        // Analytics; the preference write above has already run by then.
        Intrinsics.checkNotNull(newToken);
        crashlytics.setCustomKey("fbInstanceIdToken", newToken);
        FirebaseAnalytics analytics = this.activity.firebaseAnalytics.getValue();
        // Uses the token captured at construction, not newToken.
        analytics.setUserId(token);
        this.activity.firebaseAnalytics.getValue().setUserProperty("fbInstanceIdToken", newToken);
    }

    public FcmTokenSuccessListener(MainActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }
}

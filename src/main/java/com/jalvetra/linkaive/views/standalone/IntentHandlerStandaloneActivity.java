/*
 * A trampoline activity that forwards shared text to SaveLinksService and then closes. Intents
 * reach handleIntent from onCreate and onNewIntent. handleIntent accepts either the internal
 * action built by createShareIntent or ACTION_SEND. For an accepted intent it copies the action,
 * type and text extra into a foreground-service start.
 */
package com.jalvetra.linkaive.views.standalone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.jalvetra.linkaive.services.SaveLinksService;

import app.session.SlideTransitionActivity;

import java.util.Objects;

import timber.log.Timber;

public final class IntentHandlerStandaloneActivity extends SlideTransitionActivity {

    /**
     * Packs URLs or a file path into EXTRA_TEXT under the internal action, with the given MIME
     * type.
     */
    public static final Intent createShareIntent(Context context, String potentialUrlsOrFilePath, String shareType) {
        Intent intent = new Intent(context, IntentHandlerStandaloneActivity.class);
        intent.setAction("ACTION_INTERNAL_SHARE");
        intent.setType(shareType);
        intent.putExtra(Intent.EXTRA_TEXT, potentialUrlsOrFilePath);
        return intent;
    }

    // Forwards shared content to SaveLinksService and closes this activity.
    public final void handleIntent(final Intent intent) {
        // All three tests must pass: extras present, activity not finishing, and an accepted
        // action. Otherwise nothing is forwarded and the activity is not finished here.
        if ((!(intent.getExtras() == null) && !isFinishing()) && (Objects.equals(intent.getAction(), "ACTION_INTERNAL_SHARE") || Objects.equals(intent.getAction(), Intent.ACTION_SEND))) {

            Intent intent2 = new Intent(this, SaveLinksService.class);
            // Only the action, type and text are copied; any other extras of the incoming intent
            // are dropped.
            intent2.setAction(intent.getAction());
            intent2.setType(intent.getType());
            intent2.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
            // Uses the application context so the service start does not depend on this
            // short-lived activity.
            ContextCompat.startForegroundService(getApplicationContext(), intent2);

            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        Timber.d("IntentHandlerStandalone: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an intent delivered to an already existing instance the same way as the first
        // one.
        handleIntent(intent);
    }
}

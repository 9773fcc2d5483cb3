/*
 * Hosts SettingsFragment and reports the chosen theme back to the caller. The Companion newIntent
 * takes a defaultsMask for unspecified arguments; the resulting sign-in flag travels as an intent
 * extra and then as a fragment argument. On back, the current default night mode is written into
 * the launching intent and returned with RESULT_OK.
 */
package com.jalvetra.linkaive.views.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;

import com.jalvetra.saveme.R;

import app.session.SlideTransitionActivity;

import androidx.appcompat.app.AppCompatDelegate;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SettingsActivity extends SlideTransitionActivity {
    /**
     * Shared Companion instance; its constructor ignores the marker, so null is passed.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Example: newIntent(companion, ctx, true, 2) still yields false, because mask bit 2
         * overrides the argument.
         */
        public static Intent newIntent(Companion instance, Context context, boolean startedForSignIn, int defaultsMask) {
            // Bit 2 of the mask means startedForSignIn was not given.
            if ((defaultsMask & 2) != 0) {
                startedForSignIn = false;
            }
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", startedForSignIn);
            return intent;
        }
    }

    /**
     * Mask 2 always makes the sign-in flag false.
     */
    public static Intent newIntent(Context context) {
        return Companion.newIntent(companion, context, false, 2);
    }

    public void onBackPressed() {
        getIntent().putExtra("NEW_APP_THEME", AppCompatDelegate.getDefaultNightMode());
        // The result is set before super.onBackPressed finishes the activity, since the result is
        // delivered when it finishes.
        setResult(RESULT_OK, getIntent());

        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            // A missing extra defaults to false.
            boolean booleanExtra = getIntent().getBooleanExtra("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", false);
            Fragment fragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", booleanExtra);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment, null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shares the back path, so it returns the theme result too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

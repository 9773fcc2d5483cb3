package com.jalvetra.linkaive.views.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.jalvetra.saveme.R;

import app.session.SlideTransitionActivity;

import h.b.c.l_2;
import h.l.b.r;

import k.k.b.e;

public final class SettingsActivity extends SlideTransitionActivity {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion(e marker) {
        }

        /**
         * The mask marks omitted arguments. For example, mask 2 stores false whatever was passed,
         * and mask 0 keeps the given value.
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
     * The current theme is put back into the launching intent and returned as RESULT_OK, so the
     * caller reads it from the result.
     */
    public void onBackPressed() {
        getIntent().putExtra("NEW_APP_THEME", l_2.f);
        setResult(-1, getIntent());

        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        h.b.c.a actionBar = X();
        if (actionBar != null) {
            actionBar.n(true);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            boolean booleanExtra = getIntent().getBooleanExtra("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", false);
            Fragment fragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", booleanExtra);
            // The flag travels in the fragment arguments so it survives recreation of the
            // fragment.
            fragment.C0(bundle);
            r fragmentManager = S();
            h.l.b.a transaction = new h.l.b.a(fragmentManager);
            transaction.h(R.id.settings_container, fragment, null);
            transaction.d();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

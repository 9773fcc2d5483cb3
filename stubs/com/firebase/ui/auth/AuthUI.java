// Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth; the served 7.x needs the
// unserved firebase-auth): the sign-in intent opens the stand-in sign-in screen KickoffActivity
// (e-mail accounts of the FirebaseAuth stand-in); sign-out and account deletion act on the
// FirebaseAuth stand-in and answer through real Tasks.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** Deletes the signed-in account and signs out; fails when no one is signed in. */
    public Task<Void> delete(Context context) {
        if (!FirebaseAuth.getInstance().deleteCurrentUser()) {
            return Tasks.forException(new IllegalStateException("No currently signed in user."));
        }
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider; the stand-in screen signs in with e-mail whichever are given. */
    public static final class IdpConfig {
        private IdpConfig() {
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public final class SignInIntentBuilder {
        private int theme;
        private int logo;
        private String tosUrl;
        private String privacyPolicyUrl;

        /**
         * The list is ignored, and the screen always offers e-mail sign-in alone, whereas
         * FirebaseUI offers exactly the providers given here.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        /** There is no Smart Lock here, so the flag changes nothing. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            // Like the real AuthUI, this relies on the default FirebaseApp for the app's context.
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new Intent(context, KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme)
                    .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                    .putExtra(KickoffActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(KickoffActivity.EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl);
        }
    }
}

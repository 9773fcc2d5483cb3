// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served by any
// registry): there is no sign-in server, so accounts are kept in memory by e-mail. The current user
// is set by the FirebaseUI stand-in's sign-in screen (com.firebase.ui.auth.KickoffActivity).
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // creation time of each account, by lower-cased e-mail
    private final Map<String, Long> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Not in the real API: signs in with an e-mail and makes it the current user. The first
     * sign-in of an e-mail creates its account, so creation and last sign-in times are equal only
     * then (that is how the app tells a new user).
     */
    public synchronized FirebaseUser signInWithEmail(String email, boolean emailVerified) {
        String key = email.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Long created = accounts.get(key);
        if (created == null) {
            created = now;
            accounts.put(key, created);
        } else if (now <= created) {
            now = created + 1;
        }
        currentUser = new FirebaseUser(key, email, emailVerified, new FirebaseUserMetadata(created, now));
        return currentUser;
    }

    /** Not in the real API: removes the current user's account (the next sign-in creates it anew) and signs out. */
    public synchronized boolean deleteCurrentUser() {
        FirebaseUser user = currentUser;
        if (user == null) {
            return false;
        }
        accounts.remove(user.accountKey);
        currentUser = null;
        return true;
    }
}

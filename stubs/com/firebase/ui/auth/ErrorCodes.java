// Stand-in for FirebaseUI's ErrorCodes (com.firebaseui:firebase-ui-auth; the served 7.x needs the
// unserved firebase-auth): the error code the app checks.
package com.firebase.ui.auth;

/**
 * Only NO_NETWORK is defined, unlike FirebaseUI's fuller list.
 */
public final class ErrorCodes {
    /** Sign-in was tried without a network connection. */
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}

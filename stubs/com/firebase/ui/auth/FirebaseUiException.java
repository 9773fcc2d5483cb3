// Stand-in for FirebaseUI's FirebaseUiException (com.firebaseui:firebase-ui-auth; the served 7.x
// needs the unserved firebase-auth): a sign-in error with its ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}

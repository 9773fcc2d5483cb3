// Stand-in for FirebaseUI's IdpResponse (com.firebaseui:firebase-ui-auth; the served 7.x needs the
// unserved firebase-auth): the outcome of the sign-in screen, carried in its result intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_PROVIDER = "extra_idp_provider";
    private static final String EXTRA_EMAIL = "extra_idp_email";
    private static final String EXTRA_ERROR_CODE = "extra_idp_error_code";
    private static final String EXTRA_ERROR_MESSAGE = "extra_idp_error_message";

    private final String providerType;
    private final String email;
    private final FirebaseUiException error;

    IdpResponse(String providerType, String email, FirebaseUiException error) {
        this.providerType = providerType;
        this.email = email;
        this.error = error;
    }

    /** The response in a sign-in result intent, or null when there is none (sign-in cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(null, null, new FirebaseUiException(
                    resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0), resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        if (resultIntent.hasExtra(EXTRA_PROVIDER)) {
            return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER), resultIntent.getStringExtra(EXTRA_EMAIL), null);
        }
        return null;
    }

    public FirebaseUiException getError() {
        return error;
    }

    /**
     * Spreads the response over separate extras, where FirebaseUI puts the whole Parcelable
     * IdpResponse under one extra, so only this fromResultIntent can read it back.
     */
    Intent toIntent() {
        Intent intent = new Intent();
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
            intent.putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        } else {
            intent.putExtra(EXTRA_PROVIDER, providerType);
            intent.putExtra(EXTRA_EMAIL, email);
        }
        return intent;
    }

    @Override
    public String toString() {
        return "IdpResponse{providerType='" + providerType + "', email='" + email + "', error=" + error + "}";
    }
}

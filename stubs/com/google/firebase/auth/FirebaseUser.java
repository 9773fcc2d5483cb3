// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth, not served by any
// registry): an e-mail account of the FirebaseAuth stand-in. The uid is derived from the e-mail,
// so the same e-mail always gives the same uid.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseUser {
    final String accountKey;
    private final String uid;
    private final String email;
    private final boolean emailVerified;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String accountKey, String email, boolean emailVerified, FirebaseUserMetadata metadata) {
        this.accountKey = accountKey;
        this.uid = uidOf(accountKey);
        this.email = email;
        this.emailVerified = emailVerified;
        this.metadata = metadata;
    }

    public String getUid() {
        return uid;
    }

    /** E-mail accounts are of the "password" provider. */
    public String getProviderId() {
        // Gives "password", whereas Firebase Auth's FirebaseUser gives "firebase" here and reports
        // "password" only in its provider data.
        return "password";
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhoneNumber() {
        return null;
    }

    @Nullable
    public String getDisplayName() {
        return null;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** No mail can be sent from here: the request is logged and answered as done. */
    public Task<Void> sendEmailVerification() {
        Log.i("FirebaseAuth", "verification e-mail requested for " + email);
        return Tasks.forResult(null);
    }

    // 28 hex characters of the e-mail's SHA-1, the length of a Firebase uid
    private static String uidOf(String accountKey) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(accountKey.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

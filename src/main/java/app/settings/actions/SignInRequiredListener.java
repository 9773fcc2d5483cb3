/*
 * Handles the positive button of the dialog that asks the user to sign in again. When a Firebase
 * user is signed in, it copies the uid, provider id, email and phone number into a LegacyUser on
 * the settings fragment's serverBackup, then launches the fragment's sign-in flow. With no current
 * user the click does nothing. The show, negative and neutral callbacks are empty, so closing the
 * dialog any other way changes nothing.
 */
package app.settings.actions;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import app.dialogs.CommonDialogFragment.ActionListener;
import app.session.LegacyUser;
import com.jalvetra.linkaive.views.settings.SettingsFragment;

public final class SignInRequiredListener implements ActionListener {

    public final SettingsFragment fragment;

    public SignInRequiredListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAlertDialogShow(AlertDialog alertDialog) {
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onNeutralClick() {
    }

    @Override
    public void onPositiveClick() {

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            FirebaseUser it = firebaseUser;

            // Assigned before launchSignIn is called, so serverBackup already holds this user when
            // the sign-in flow begins; a null email or phone number is stored as null.
            fragment.serverBackup = new LegacyUser(
                    it.getUid(),
                    it.getProviderId(),
                    it.getEmail(),
                    it.getPhoneNumber(),
                    true);

            SettingsFragment.launchSignIn(this.fragment);
        }
    }
}

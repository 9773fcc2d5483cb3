/*
 * On click, if a Firebase user is signed in, stores that user's uid, provider id, email and phone
 * number in a LegacyUser on the settings fragment's serverBackup field, then starts the fragment's
 * sign-in flow. With no current user the click does nothing.
 */
package app.settings.actions;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import app.session.LegacyUser;
import com.jalvetra.linkaive.views.settings.SettingsFragment;

public final class AccountInfoClickListener implements View.OnClickListener {

    public final SettingsFragment holder;

    public AccountInfoClickListener(final SettingsFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            FirebaseUser user = firebaseUser;

            // getEmail and getPhoneNumber may return null for accounts without them, and those
            // nulls are passed straight into the LegacyUser.
            this.holder.serverBackup = new LegacyUser(
                    user.getUid(),
                    user.getProviderId(),
                    user.getEmail(),
                    user.getPhoneNumber(),
                    true);

            SettingsFragment.launchSignIn(this.holder);
        }
    }
}

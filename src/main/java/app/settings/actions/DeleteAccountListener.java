/*
 * Listens to the account-deletion confirmation dialog, where only the positive button acts. That
 * click opens a second dialog asking the user to sign in to the same account again. The second
 * dialog's buttons are handled by a SignInRequiredListener for the same fragment, which holds the
 * actual sign-in step. The show, negative and neutral callbacks do nothing.
 */
package app.settings.actions;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.CommonDialogFragment;
import app.dialogs.CommonDialogFragment.ActionListener;
import com.jalvetra.linkaive.views.settings.SettingsFragment;

public final class DeleteAccountListener implements ActionListener {

    public final SettingsFragment fragment;

    public DeleteAccountListener(final SettingsFragment fragment) {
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
        CommonDialogFragment dialog = CommonDialogFragment.Companion.newInstance$default(
                CommonDialogFragment.Companion, "Authentication Required",
                "To delete your account you need to confirm your identity by signing in to your " +
                        "same account.",
                "Sign In", "Cancel", null,
                false, false, 112
        );
        // The listener is set before show, so the new dialog has its handler from the moment it is
        // shown.
        dialog.setActionListener(new SignInRequiredListener(this.fragment));
        // The tag names the dialog in the parent fragment manager, so it can be found there by
        // that tag.
        dialog.show(this.fragment.getParentFragmentManager(), "NoticeInfoDialogFragmentForAccountAuthentication");
    }
}

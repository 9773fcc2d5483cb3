/*
 * Reacts to the buttons of the sign-in prompt on the main activity. Positive opens
 * SettingsActivity with the sign-in extra set. Negative stores showSignInDialog as true and
 * neutral stores it as false, so the choice persists in the app preferences. Showing the dialog
 * needs no action.
 */
package app.home.coroutines;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.CommonDialogFragment;
import app.session.SlideTransitionActivity;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.home.MainActivity;
import com.jalvetra.linkaive.views.settings.SettingsActivity;

public final class SignInDialogListener implements CommonDialogFragment.ActionListener {

    public final MainActivity activity;

    public SignInDialogListener(MainActivity activity) { this.activity = activity; }

    @Override public void onAlertDialogShow(AlertDialog alertDialog) {
        // Nothing to do when the dialog is shown
    }

    @Override public void onPositiveClick() {
        // This assignment compiles only because MainActivity is a SlideTransitionActivity, which
        // serves as the context for the intent.
        SlideTransitionActivity context = activity;
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", true);
        context.startActivity(intent);
    }

    @Override public void onNegativeClick() {
        MainActivity activity = this.activity;
        AppUtils.putPreferenceValue(activity.getAppPreferences(), "showSignInDialog", true);
    }

    @Override public void onNeutralClick() {
        MainActivity activity = this.activity;
        AppUtils.putPreferenceValue(activity.getAppPreferences(), "showSignInDialog", false);
    }
}

/*
 * Keeps the quick-show setting in step with the result of an overlay permission request. A grant
 * writes true to the "showQuickShowAction" preference and checks the switch. Cancelling or denying
 * writes false and unchecks it. Each outcome is logged with the class's log tag. The stored value
 * is written before the switch is touched, so it changes even when the fragment's switch field is
 * null.
 */
package app.settings.actions;

import androidx.preference.TwoStatePreference;

import com.jalvetra.linkaive.app.permissions.overlay.OverlayPermissionCallback;
import app.sync.AppUtils;
import com.jalvetra.linkaive.views.settings.SettingsFragment;

import timber.log.Timber;

public final class OverlayPermissionListener implements OverlayPermissionCallback {

    public final SettingsFragment host;

    public OverlayPermissionListener(final SettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onOverlayPermissionCancelled() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionCancelled_________");

        AppUtils.putPreferenceValue(
                this.host.getDefaultPreferences(),
                "showQuickShowAction", Boolean.FALSE
        );

        TwoStatePreference quickShowPreference = this.host.mShowQuickShowAction;
        if (quickShowPreference != null) {
            // setChecked does not invoke the preference's change listener, so this only brings the
            // switch into line with the stored value.
            quickShowPreference.setChecked(false);
        }
    }

    @Override
    public void onOverlayPermissionGranted() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionGranted_________");

        AppUtils.putPreferenceValue(
                this.host.getDefaultPreferences(),
                "showQuickShowAction", Boolean.TRUE
        );

        TwoStatePreference quickShowPreference = this.host.mShowQuickShowAction;
        if (quickShowPreference != null) {
            quickShowPreference.setChecked(true);
        }
    }

    @Override
    public void onOverlayPermissionDenied() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionDenied_________");

        // A denial is handled the same way as a cancellation: both store false and uncheck the
        // switch.
        AppUtils.putPreferenceValue(
                this.host.getDefaultPreferences(),
                "showQuickShowAction", Boolean.FALSE
        );

        TwoStatePreference quickShowPreference = this.host.mShowQuickShowAction;
        if (quickShowPreference != null) {
            quickShowPreference.setChecked(false);
        }
    }
}

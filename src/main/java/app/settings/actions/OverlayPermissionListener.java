package app.settings.actions;

import androidx.preference.TwoStatePreference;

import com.jalvetra.linkaive.app.permissions.overlay.OverlayPermissionCallback;
import app.sync.AppUtils;

import timber.log.Timber;

/**
 * Keeps the stored "showQuickShowAction" preference and its toggle in step with the overlay
 * permission result: on only when it is granted.
 */
public final class OverlayPermissionListener implements OverlayPermissionCallback {

    public final SettingsHost host;

    public OverlayPermissionListener(final SettingsHost host) {
        this.host = host;
    }

    @Override
    public void onOverlayPermissionCancelled() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionCancelled_________");

        AppUtils.putPreferenceValue(
                this.host.fragment.getAppPreferences(),
                "showQuickShowAction", Boolean.FALSE
        );

        // The stored value is written first and in every case; the toggle is updated only if it is
        // set.
        TwoStatePreference quickShowPreference = this.host.fragment.quickShowPreference;
        if (quickShowPreference != null) {
            quickShowPreference.j0(false);
        }
    }

    @Override
    public void onOverlayPermissionGranted() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionGranted_________");

        AppUtils.putPreferenceValue(
                this.host.fragment.getAppPreferences(),
                "showQuickShowAction", Boolean.TRUE
        );

        TwoStatePreference quickShowPreference = this.host.fragment.quickShowPreference;
        if (quickShowPreference != null) {
            quickShowPreference.j0(true);
        }
    }

    @Override
    public void onOverlayPermissionDenied() {
        final String TAG = AppUtils.getLogTag(this);
        Timber.d(TAG + ": _________OverlayPermissionDenied_________");

        AppUtils.putPreferenceValue(
                this.host.fragment.getAppPreferences(),
                "showQuickShowAction", Boolean.FALSE
        );

        TwoStatePreference quickShowPreference = this.host.fragment.quickShowPreference;
        if (quickShowPreference != null) {
            quickShowPreference.j0(false);
        }
    }
}

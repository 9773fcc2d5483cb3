/*
 * Handles the sync dialog's confirmation, starting a sync of local data only when the settings
 * fragment reports the user as signed in. In that case it shows a toast, builds a
 * DatabaseSyncService intent and starts the service: as a foreground service on Android O and
 * later, as a plain service before that. When the user is not signed in, the click does nothing,
 * and the dialog's other callbacks do nothing either.
 */
package app.settings.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.CommonDialogFragment.ActionListener;
import app.sync.AppUtils;
import com.jalvetra.linkaive.services.DatabaseSyncService;
import com.jalvetra.linkaive.views.settings.SettingsFragment;

public final class SyncDataListener implements ActionListener {

    public final SettingsFragment fragment;

    public SyncDataListener(final SettingsFragment fragment) {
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
        if (this.fragment.mIsSignedIn) {
            AppUtils.toastFragmentDefault(this.fragment, "Syncing Local Data", 0, 2);
            // requireContext throws IllegalStateException if the fragment is no longer attached,
            // so this has to run while the settings fragment is attached; both calls return the
            // fragment's context.
            Context context = this.fragment.requireContext();
            Context requiredContext = this.fragment.requireContext();

            Intent serviceIntent = DatabaseSyncService.newIntent(
                    requiredContext,
                    111152
            );

            // As with the refresh listener, a service started with startForegroundService from API
            // 26 must call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            }
            else {
                context.startService(serviceIntent);
            }
        }
    }
}

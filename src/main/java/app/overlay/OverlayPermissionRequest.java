/*
 * Handles the buttons of a dialog that asks for the overlay permission. A negative click reports
 * denial to helper's listener. A positive click opens the system overlay-permission screen for
 * this package on API 23 and up, and reports a grant at once on older versions. Showing the dialog
 * and the neutral button do nothing.
 */
package app.overlay;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import app.dialogs.CommonDialogFragment;

import androidx.appcompat.app.AlertDialog;

import com.jalvetra.linkaive.app.permissions.overlay.OverlayPermissionCallback;

public class OverlayPermissionRequest implements CommonDialogFragment.ActionListener {
    public final OverlayHelper helper;
    public final Fragment fragment;

    public OverlayPermissionRequest(OverlayHelper helper, Fragment fragment) {
        this.helper = helper;
        this.fragment = fragment;
    }

    @Override
    public void onNegativeClick() {
        // The listener may be null, in which case the click reports nothing.
        OverlayPermissionCallback callback = helper.listener;
        if (callback != null) {
            callback.onOverlayPermissionDenied();
        }
    }

    @Override
    public void onPositiveClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The outcome of this screen arrives through the fragment's onActivityResult under
            // request code 9876, not through the listener here.
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + fragment.requireActivity().getPackageName())), 9876);
        } else {
            // no runtime overlay permission before API 23
            OverlayPermissionCallback callback = helper.listener;
            if (callback != null) {
                callback.onOverlayPermissionGranted();
            }
        }
    }

    @Override
    public void onAlertDialogShow(AlertDialog alertDialog) {
    }

    @Override
    public void onNeutralClick() {
    }

}

package app.overlay;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.dialogs.DialogActionListener;

import h.b.c.i_2;

/**
 * Dialog handler that opens the overlay settings screen or reports the outcome through the
 * helper's callback.
 */
public class OverlayPermissionRequest implements DialogActionListener {
    public final OverlayPermissionHelper listener;
    public final Fragment fragment;

    public OverlayPermissionRequest(OverlayPermissionHelper listener, Fragment fragment) {
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void onNegativeClick() {
        // With no callback set, a decline is dropped without any notice.
        OverlayPermissionHelper.Callback callback = listener.callback;
        if (callback != null) {
            callback.onPermissionDenied();
        }
    }

    @Override
    public void onPositiveClick() {
        OverlayPermissionHelper helper = listener;
        Fragment fragment = this.fragment;
        if (Build.VERSION.SDK_INT >= 23) {
            // The "package:" URI scopes the settings screen to this app. The result comes back to
            // the fragment with request code 9876, which its result handling must match.
            fragment.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + fragment.x0().getPackageName())), 9876);
        } else {
            // no runtime overlay permission before API 23
            OverlayPermissionHelper.Callback callback = helper.callback;
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }
    }

    @Override
    public void onAlertDialogShow(i_2 alertDialog) {
    }

    @Override
    public void onNeutralClick() {
    }

}

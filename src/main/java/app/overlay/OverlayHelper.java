/*
 * Picks one overlay checker by SDK level in the constructor, and isPermissionGranted answers
 * through it. The checker and the listener never change after construction. Only the application
 * context is kept, so the helper does not hold on to an Activity it was created from. checkNotNull
 * throws NullPointerException on null, and checkState throws IllegalStateException with the given
 * message when its condition is false.
 */
package app.overlay;

import android.content.Context;
import android.os.Build;

import com.jalvetra.linkaive.app.permissions.overlay.OverlayPermissionCallback;

/**
 * Holds the overlay permission checker that fits the SDK level, whether it is being watched, and
 * the listener told about the outcome of a permission request (may be null).
 */
public class OverlayHelper {
    public final Context appContext;
    public boolean isWatching;
    public final OverlayPermission watcher;
    public final OverlayPermissionCallback listener;

    public OverlayHelper(Context context, OverlayPermissionCallback listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        // Levels are tested from the newest down and the first match wins. SDK 27 fails the P test
        // and gets the AppOps checker; SDK 23 gets the Legacy one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            watcher = new OverlayPermission.SettingsOverlayChecker(appContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            watcher = new OverlayPermission.AppOpsOverlayChecker(appContext);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            watcher = new OverlayPermission.LegacyOverlayChecker(appContext);
        } else {
            watcher = new OverlayPermission.AlwaysGrantedOverlayChecker();
        }
    }

    public boolean isPermissionGranted() {
        return watcher.canDrawOverlays();
    }

    public void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}

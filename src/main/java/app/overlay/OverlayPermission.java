/*
 * Answers whether the app may draw over other apps, through four interchangeable implementations
 * in which monitoring runs between startMonitoring and stopMonitoring. AppOpsOverlayChecker keeps
 * a cached flag. startMonitoring seeds that flag from Settings.canDrawOverlays and registers an
 * app-op listener that updates it, so canDrawOverlays returns false until startMonitoring has run.
 * LegacyOverlayChecker and SettingsOverlayChecker ask Settings on every call and do nothing when
 * monitoring starts or stops. AlwaysGrantedOverlayChecker always answers true.
 */
package app.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.provider.Settings;

public interface OverlayPermission {
    boolean canDrawOverlays();

    void startMonitoring();

    void stopMonitoring();

    // Tracks the overlay permission through app-op change callbacks
    class AppOpsOverlayChecker implements OverlayPermission {
        public final Context context;

        public final AppOpsManager appOps;

        /**
         * Read by canDrawOverlays and written by startMonitoring and by the listener; it stays
         * false until startMonitoring runs.
         */
        public boolean overlayGranted = false;

        public final AppOpsManager.OnOpChangedListener opChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // The listener is registered with a null package filter in startMonitoring, so
                // this check drops callbacks for other packages and other ops.
                if (context.getPackageName().equals(packageName) && AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                    // Inverts the cached value instead of re-reading the setting: after a seed of
                    // false, one matching callback makes canDrawOverlays return true and a second
                    // makes it false again.
                    overlayGranted = !overlayGranted;
                }
            }
        };

        public AppOpsOverlayChecker(Context context) {
            this.context = context;
            appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }

        @Override
        public boolean canDrawOverlays() {
            return overlayGranted;
        }

        @Override
        public void startMonitoring() {
            overlayGranted = Settings.canDrawOverlays(context);
            AppOpsManager appOps = this.appOps;
            // getSystemService can return null; then no listener is registered and the flag keeps
            // its seeded value.
            if (appOps != null) {
                appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, opChangedListener);
            }
        }

        @Override
        public void stopMonitoring() {
            AppOpsManager appOps = this.appOps;
            if (appOps != null) {
                // Unregisters the same listener instance that was passed to startWatchingMode,
                // which is why it is kept in a field.
                appOps.stopWatchingMode(opChangedListener);
            }
        }
    }

    class LegacyOverlayChecker implements OverlayPermission {
        public final Context context;

        public LegacyOverlayChecker(Context context) {
            this.context = context;
        }

        @Override
        public boolean canDrawOverlays() {
            return Settings.canDrawOverlays(context);
        }

        @Override
        public void startMonitoring() {
        }

        @Override
        public void stopMonitoring() {
        }
    }

    class SettingsOverlayChecker implements OverlayPermission {
        public final Context context;

        public SettingsOverlayChecker(Context context) {
            this.context = context;
        }

        @Override
        public boolean canDrawOverlays() {
            return Settings.canDrawOverlays(context);
        }

        @Override
        public void startMonitoring() {
        }

        @Override
        public void stopMonitoring() {
        }
    }

    class AlwaysGrantedOverlayChecker implements OverlayPermission {
        @Override
        public boolean canDrawOverlays() {
            return true;
        }

        @Override
        public void startMonitoring() {
        }

        @Override
        public void stopMonitoring() {
        }
    }
}

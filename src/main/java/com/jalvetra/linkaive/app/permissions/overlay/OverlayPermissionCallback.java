/*
 * One method per outcome, so cancelled, granted and denied are handled separately.
 */
package com.jalvetra.linkaive.app.permissions.overlay;

/**
 * Outcome of asking for the "draw over other apps" permission.
 */
public interface OverlayPermissionCallback {
    void onOverlayPermissionCancelled();

    void onOverlayPermissionGranted();

    void onOverlayPermissionDenied();
}

/*
 * Touch handler for an overlay view shown by OverlayStarterService: a finger-down opens
 * MainActivity in a new task and stops the service.
 */
package app.sync;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvetra.linkaive.services.OverlayStarterService;
import com.jalvetra.linkaive.views.home.MainActivity;

public final class OpenMainTouchListener implements View.OnTouchListener {
    public final OverlayStarterService service;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = MainActivity.newIntent(service);
            // The flag is required when starting an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            service.stopSelf(); // stop OverlayStarterService after the touch
        }
        // Every event is consumed, including those that trigger nothing.
        return true;
    }

    public OpenMainTouchListener(OverlayStarterService service) {
        this.service = service;
    }

}

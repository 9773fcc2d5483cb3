/*
 * Touch handler for an overlay shown by OverlayStarterService: a finger-down opens
 * AddNewTagsActivity for linkId and stops the service.
 */
package app.sync;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvetra.linkaive.services.OverlayStarterService;
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;

public final class AddTagsTouchListener implements View.OnTouchListener {
    public final OverlayStarterService service;
    public final long linkId;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = AddNewTagsActivity.createIntent(service, linkId, true);
            // NEW_TASK is needed because the activity is started from a service rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            service.stopSelf(); // stop OverlayStarterService after the touch
        }
        // Returns true for every event, so the overlay consumes moves and lifts as well.
        return true;
    }

    public AddTagsTouchListener(OverlayStarterService service, long linkId) {
        this.service = service;
        this.linkId = linkId;
    }

}

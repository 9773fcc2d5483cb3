/*
 * Base activity that adds slide animations when starting and leaving screens. It logs fragment
 * lifecycles through a LifecycleLogger registered in onCreate and removed in onDestroy.
 */
package app.session;

import android.content.Intent;
import android.os.Bundle;

import com.jalvetra.saveme.R;


import timber.log.Timber;

/**
 * Activity with custom slide in/out transitions.
 */
public class SlideTransitionActivity extends androidx.appcompat.app.AppCompatActivity {
    public final LifecycleLogger fragmentCallbacks = new LifecycleLogger();

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must run right after finish to replace the default exit
        // animation.
        overridePendingTransition(R.anim.move_in_from_left, R.anim.move_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // The slide-out is set
        // whatever it does.
        super.onBackPressed();
        overridePendingTransition(R.anim.move_in_from_left, R.anim.move_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("_________registerFragmentLifecycleCallbacks_________");
        // Passing true makes the callbacks also cover child fragments nested inside other
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("_________unregisterFragmentLifecycleCallbacks_________");
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Only calls through this one-argument overload get the slide-in animation.
        overridePendingTransition(R.anim.move_in_from_right, R.anim.move_out_to_left);
    }
}

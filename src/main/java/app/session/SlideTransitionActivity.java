package app.session;

import android.content.Intent;
import android.os.Bundle;

import com.jalvetra.saveme.R;

import h.l.b.q;
import h.l.b.r;

/**
 * Activity with custom slide in/out transitions.
 */
public class SlideTransitionActivity extends h.b.c.j_2 {
    /**
     * Added in onCreate and removed in onDestroy by identity, so both must use this same instance.
     */
    public final LifecycleLogger fragmentCallbacks = new LifecycleLogger();

    @Override
    public void finish() {
        super.finish();
        // The transition override must come right after finish to apply to this exit.
        overridePendingTransition(R.anim.move_in_from_left, R.anim.move_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // BackPressHandler.handle runs in place of super.onBackPressed. The slide-out is set
        // whatever it does.
        BackPressHandler.handle();
        overridePendingTransition(R.anim.move_in_from_left, R.anim.move_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        o.a.a.d_5.d("_________registerFragmentLifecycleCallbacks_________", new Object[0]);
        r fragmentManager = S();
        fragmentManager.l.a.add(new q.a(fragmentCallbacks, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        o.a.a.d_5.d("_________unregisterFragmentLifecycleCallbacks_________", new Object[0]);
        r fragmentManager = S();
        LifecycleLogger callbacks = this.fragmentCallbacks;
        q dispatcher = fragmentManager.l;
        // Removes only the first matching entry, under the list's lock. The break also keeps i
        // from indexing past the shortened list.
        synchronized (dispatcher.a) {
            int size = dispatcher.a.size();
            for (int i = 0; i < size; i++) {
                if (dispatcher.a.get(i).a == callbacks) {
                    dispatcher.a.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.move_in_from_right, R.anim.move_out_to_left);
    }
}

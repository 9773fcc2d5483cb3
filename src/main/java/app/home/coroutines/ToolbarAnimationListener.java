/*
 * Keeps the toolbar's search views and title apart during an animation. At the start the search
 * group is removed from the layout and the title is hidden. At the end only the title is made
 * visible again, and the search group stays gone.
 */
package app.home.coroutines;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.sync.AppUtils;

import com.jalvetra.linkaive.views.home.MainActivity;
import com.jalvetra.saveme.R;

/**
 * Listener {@link AnimatorListenerAdapter} that hides the search views when the animation starts and shows the
 * toolbar title when it ends
 */
public final class ToolbarAnimationListener extends AnimatorListenerAdapter {

    public final MainActivity activity;

    public ToolbarAnimationListener(MainActivity activity) { this.activity = activity; }

    @Override public void onAnimationEnd(Animator animation) {
        TextView tvToolbarTitle = (TextView) activity.findViewCached(R.id.tvToolbarTitle);
        AppUtils.setVisible(tvToolbarTitle);
    }

    @Override public void onAnimationStart(Animator animation) {
        Group groupSearchViews = (Group) activity.findViewCached(R.id.groupSearchViews);
        AppUtils.setGone(groupSearchViews);
        TextView tvToolbarTitle = (TextView) activity.findViewCached(R.id.tvToolbarTitle);
        // Invisible rather than gone keeps the title's space, so the layout does not shift when it
        // reappears.
        AppUtils.setInvisible(tvToolbarTitle);
    }
}

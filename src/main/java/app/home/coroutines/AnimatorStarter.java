/*
 * Adapts an Animator to Runnable, so that each call to run starts the held animator.
 */
package app.home.coroutines;

import android.animation.Animator;

public final class AnimatorStarter implements Runnable {

    public final Animator animator;

    public AnimatorStarter(Animator animator) { this.animator = animator; }

    @Override public final void run() {
        animator.start();
    }
}

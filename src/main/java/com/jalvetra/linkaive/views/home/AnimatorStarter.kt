/*
 * Wraps an Animator as a Runnable so it can be posted and started later.
 */
package com.jalvetra.linkaive.views.home

import android.animation.Animator

class AnimatorStarter(private val animator: Animator) : Runnable {
    override fun run() {
        animator.start()
    }
}

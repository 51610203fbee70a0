/*
 * Fades a view in or out with its ViewPropertyAnimator and applies the requested visibility only
 * once the fade ends.
 */
package com.pelrerix.aps.apsnew.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

object Util {

    fun animateView (view: View, toVisibility: Int, toAlpha: Float, duration: Int) {
        val show = toVisibility == View.VISIBLE
        if (show) {
            view.alpha = 0f
        }
        // Made visible first even when hiding, so the fade-out can be seen before onAnimationEnd
        // sets, for example, GONE.
        view.visibility = View.VISIBLE
        view.animate()
                .setDuration(duration.toLong())
                .alpha(if (show) toAlpha else 0f)
                .setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = toVisibility
                    }
                })
    }

}

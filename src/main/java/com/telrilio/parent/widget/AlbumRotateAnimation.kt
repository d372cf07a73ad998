/*
 * Spins a view endlessly at constant speed, one full turn per twenty seconds; start resumes after
 * pause rather than restarting, and release cancels the spin.
 */
package com.telrilio.parent.widget

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 唱片旋转动画
 */
class AlbumRotateAnimation(val view: View) {
    private var rotateAnimation = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f).apply {
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
        interpolator = LinearInterpolator()
        duration = 20 * 1000.toLong()
    }

    /**
     * Resumes a paused spin at its current angle and starts fresh only when idle, so repeated
     * calls don't restart it.
     */
    fun start() {
        if (rotateAnimation.isPaused) {
            rotateAnimation.resume()
        } else if (!rotateAnimation.isRunning) {
            rotateAnimation.start()
        }
    }

    fun pause() {
        rotateAnimation.pause()
    }

    fun release() {
        rotateAnimation.cancel()
    }

}

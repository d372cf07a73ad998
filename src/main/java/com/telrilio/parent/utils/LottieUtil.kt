/*
 * Provides extension helpers to start and reset a Lottie view. playLottie clears old listeners
 * before adding one that calls onComplete at the end, so only the latest callback fires. stopPlay
 * cancels, rewinds to frame 0, sets clickability and visibility, and drops listeners.
 */
package com.telrilio.parent.utils

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView
import com.melmemex.utils.ViewUtils

fun LottieAnimationView.playLottie(onComplete: () -> Unit = {}) {
    removeAllAnimatorListeners()
    addAnimatorListener(object: Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            onComplete()
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationRepeat(animation: Animator?) {}

        override fun onAnimationStart(animation: Animator?) {}
    })
    playAnimation()
}

fun LottieAnimationView.stopPlay(isClickable: Boolean = true, isVisible: Boolean = true) {
    if (this.isAnimating) {
        cancelAnimation()
    }
    this.isClickable = isClickable
    frame = 0
    ViewUtils.switchVisible(this, isVisible)
    removeAllAnimatorListeners()
}

/*
 * Builds ready-to-run animators for quiz options and like buttons. Each function only configures
 * and returns an Animator, and the caller must call start(). The two entrance animations take an
 * onEnd callback and make the view visible in onAnimationStart, so the view can stay hidden until
 * the animation actually begins.
 */
@file:JvmName("AnimUtilsKt")

package com.telrilio.parent.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.melmemex.utils.ViewUtils

/**
 * desc : AnimUtils
 */

/**
 * 选项正确的动画
 */
fun getOptionRightAnim(view: View): Animator {
    // Scales up by 20% and back to normal. With a duration of 600 ms and a delay of 200 ms, the
    // pulse ends 800 ms after start().
    val anim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f)
    val anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f)
    val animSet = AnimatorSet()
    animSet.playTogether(anim, anim2)
    animSet.interpolator = AccelerateDecelerateInterpolator()
    animSet.duration = 600
    animSet.startDelay = 200
    return animSet
}

/**
 * 选项错误的动画
 */
fun getOptionWrongAnim(view: View): Animator {
    // Shakes sideways with shrinking swings of 25, 15 and then 6 pixels, and ends at 0 so no
    // offset is left behind.
    val animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
    animator.duration = 600
    animator.startDelay = 200
    return animator
}

/**
 * 喜欢按钮动画
 */
fun getHeartAnim(view: View): Animator {
    val anim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f)
    val anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f)
    // -1 is ValueAnimator.INFINITE, so the pulse keeps repeating until the caller cancels or ends
    // it.
    anim.repeatCount = -1
    anim2.repeatCount = -1
    val animSet = AnimatorSet()
    animSet.playTogether(anim, anim2)
    // The set's duration overrides the duration of each child, so each pulse cycle lasts 1000 ms.
    animSet.duration = 1000
    return animSet
}

/**
 * 喜欢动画 从无到有
 */
fun getScaleEntranceAnim(view: View, onEnd: () -> Unit = {}): Animator {
    val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
    val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
    // Scale and alpha both start at 0, so the view is invisible and has no size until the
    // animation runs.
    val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
    val animSet = AnimatorSet()
    animSet.playTogether(scaleXAnimator, scaleYAnimator, alpha)
    // OvershootInterpolator pushes the values past their end before they settle, which gives the
    // pop effect.
    animSet.interpolator = OvershootInterpolator()
    animSet.duration = 500
    animSet.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            ViewUtils.switchVisible(view, true)
        }
    })
    return animSet
}

/**
 * 动态选项从下面出来
 */
fun getOptionShowFromBelowAnim(distanceY: Float, view: View, onEnd: () -> Unit = {}): Animator {
    // Slides the view from distanceY back to its laid-out position. A positive distanceY starts
    // the view lower on the screen.
    val animator = ObjectAnimator.ofFloat(view, "translationY", distanceY, 0f)
    animator.interpolator = OvershootInterpolator()
    animator.duration = 500
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) = onEnd()
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            ViewUtils.setVisibility(view, View.VISIBLE)
        }

        override fun onAnimationRepeat(animation: Animator) {}
    })
    return animator
}

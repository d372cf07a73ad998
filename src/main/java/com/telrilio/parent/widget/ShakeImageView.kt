/*
 * Provides a gift image that wiggles and swells on a loop, plus the getShareAnim factory that
 * builds that looping animator for any View. ShakeImageView creates its animator on the first
 * startShake, reuses it afterwards, cancels it through stopShake, and drops it on detach so the
 * next startShake builds a fresh one.
 */
package com.telrilio.parent.widget

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.telrilio.parent.R

class ShakeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                     defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    var mObjectAnimator: ObjectAnimator? = null

    /**
     * shakeDegrees takes effect only when the animator is first built; later calls reuse the
     * cached one whatever angle they pass.
     */
    fun startShake(shakeDegrees: Float = 45f) {
        if (mObjectAnimator == null) {
            mObjectAnimator = getShareAnim(this, shakeDegrees)
        }

        mObjectAnimator?.start()
    }


    fun stopShake() {
        mObjectAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mObjectAnimator?.cancel()
        mObjectAnimator = null
    }

    init {
        setBackgroundResource(R.drawable.ic_gift_normal)
    }
}

/**
 * Rotation and scale share the same keyframe fractions. The view rests until fraction 0.5, rocks
 * between minus and plus shakeDegrees from 0.6 to 0.9, and returns to 0 at 1. When needScale is
 * set, it also swells to 1.3 around 0.7 to 0.8.
 */
fun getShareAnim(view: View, shakeDegrees: Float = 45f, needScale: Boolean = true): ObjectAnimator {
    // 抖动动画
    val phvShake = PropertyValuesHolder.ofKeyframe(View.ROTATION,
        Keyframe.ofFloat(0f, 0f),
        Keyframe.ofFloat(.1f, 0f),
        Keyframe.ofFloat(.2f, 0f),
        Keyframe.ofFloat(.3f, 0f),
        Keyframe.ofFloat(.4f, 0f),
        Keyframe.ofFloat(.5f, 0f),
        Keyframe.ofFloat(.6f, -shakeDegrees),
        Keyframe.ofFloat(.7f, shakeDegrees),
        Keyframe.ofFloat(.8f, -shakeDegrees),
        Keyframe.ofFloat(.9f, shakeDegrees),
        Keyframe.ofFloat(1f, 0f)
    )

    val pvhScaleX = PropertyValuesHolder.ofKeyframe(
        View.SCALE_X,
        Keyframe.ofFloat(0f, 1f),
        Keyframe.ofFloat(.1f, 1f),
        Keyframe.ofFloat(.2f, 1f),
        Keyframe.ofFloat(.3f, 1f),
        Keyframe.ofFloat(.4f, 1f),
        Keyframe.ofFloat(.5f, 1f),
        Keyframe.ofFloat(.6f, 1.15f),
        Keyframe.ofFloat(.7f, 1.3f),
        Keyframe.ofFloat(.8f, 1.3f),
        Keyframe.ofFloat(.9f, 1.15f),
        Keyframe.ofFloat(1f, 1f)
    )

    val pvhScaleY = PropertyValuesHolder.ofKeyframe(
        View.SCALE_Y,
        Keyframe.ofFloat(0f, 1f),
        Keyframe.ofFloat(.1f, 1f),
        Keyframe.ofFloat(.2f, 1f),
        Keyframe.ofFloat(.3f, 1f),
        Keyframe.ofFloat(.4f, 1f),
        Keyframe.ofFloat(.5f, 1f),
        Keyframe.ofFloat(.6f, 1.15f),
        Keyframe.ofFloat(.7f, 1.3f),
        Keyframe.ofFloat(.8f, 1.3f),
        Keyframe.ofFloat(.9f, 1.15f),
        Keyframe.ofFloat(1f, 1f)
    )

    val animator = if (needScale) ObjectAnimator.ofPropertyValuesHolder(
        view,
        phvShake,
        pvhScaleX,
        pvhScaleY
    ) else ObjectAnimator.ofPropertyValuesHolder(view, phvShake)

    animator.duration = 3000
    // Keyframe fractions come after this interpolator, 1 − (1 − t)², so fraction 0.5 arrives at
    // about 29% of the 3000 ms, roughly 880 ms; the shake then spans the remaining 2.1 s, slowing
    // toward its end.
    animator.interpolator = DecelerateInterpolator()
    // -1 repeats forever, so the animation stops only when cancelled.
    animator.repeatCount = -1
    animator.repeatMode = ObjectAnimator.RESTART
    return animator
}

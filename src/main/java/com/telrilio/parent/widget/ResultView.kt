/*
 * Shows a score badge that pops into place and then disappears. showResult picks a drawable by
 * score range, then plays one cached animator that scales, fades and slides the image in. When
 * that animator ends, the image resource is cleared, so the badge lasts about one second. The
 * animator is built lazily on the first showResult and reused until the view is detached.
 */
package com.telrilio.parent.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.telrilio.parent.R

class ResultView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var mObjectAnimator: ObjectAnimator? = null
    fun showResult(score:Int){
        // Only scores 60 through 100 map to a drawable; any other score keeps whatever image is
        // already set, yet the animation below still plays.
        when (score) {
           in 60..70->{
                setImageResource(R.drawable.ic_score_good)
            }
            in 71..85->{
                setImageResource(R.drawable.ic_score_great)
            }
            in 86..100->{
                setImageResource(R.drawable.ic_score_excellent)
            }
        }
        if (mObjectAnimator == null) {
            mObjectAnimator = getShowAnim(this)
        }
        mObjectAnimator?.start()
    }
    fun stopShake() {
        mObjectAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mObjectAnimator = null
    }
    private fun getShowAnim( view: ImageView): ObjectAnimator {
        val pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.2f, 1.0f, 1.1f, 1.0f, 1.0f, 1.0f)
        val pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.2f, 1.0f, 1.1f, 1.0f, 1.0f, 1.0f)
        val pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat("translationY", 100f, 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhScaleX, pvhScaleY, pvhAlpha, pvhY)
        animator.duration = 1000
        animator.interpolator = AccelerateInterpolator()
        animator.addListener(object :AnimatorListenerAdapter(){
            // This also runs when stopShake cancels the animator, because cancel ends the
            // animation as well, so the image is cleared either way.
            override fun onAnimationEnd(animation: Animator) {
                view.setImageResource(0)
            }
        })
        return animator
    }
}

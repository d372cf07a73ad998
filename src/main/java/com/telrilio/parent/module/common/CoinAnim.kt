/*
 * Shows a coin reward over the current activity. A layout inflated once per instance is added to
 * the window's decor view, then a sound and a Lottie animation start, and a "+N" label scales in
 * while the animation plays. When the Lottie animation ends the layout is removed again, so the
 * same instance can be shown again later.
 */
package com.telrilio.parent.module.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.SimplePlayer
import com.melmemex.utils.switchVisible

class CoinAnim(private val activity: Activity) {

  private val animLayout = LayoutInflater.from(activity)
      .inflate(R.layout.layout_coin_anim, null)
  private val lottieAnimationView: LottieAnimationView = animLayout.findViewById(R.id.lottieAnimationView)
  private val tv_coin_num: TextView = animLayout.findViewById(R.id.tv_coin_num)

  fun showAnim(coinNum: Int) {
    val window = activity.window
    // The cast throws if the decor view is not a FrameLayout.
    val containView = window.decorView as FrameLayout

    // If a view with this id is already in the decor view, the call returns before adding anything
    // or playing sound.
    if(containView.findViewById<View>(R.id.layout_coin_anim) != null){
      return
    }

    containView.addView(animLayout)
    val simplePlayer = SimplePlayer.getInstance(activity)
    simplePlayer.setDataSource(Media.fromAssert("lottie/coin/coin.mp3"))
    simplePlayer.prepareDataSource()

    lottieAnimationView.switchVisible(true)
    // The label starts hidden at zero scale, and showTextAnim makes it visible only once its scale
    // animation starts.
    tv_coin_num.switchVisible(false)
    tv_coin_num.scaleX = 0f
    tv_coin_num.scaleY = 0f
    showTextAnim(coinNum)


    simplePlayer.play()
    lottieAnimationView.playAnimation()
    lottieAnimationView.addLottieOnCompositionLoadedListener { }
    lottieAnimationView.addAnimatorListener(object :AnimatorListenerAdapter(){
      override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        lottieAnimationView.switchVisible(false)
        tv_coin_num.switchVisible(false)
        containView.removeView(animLayout)
        // Removing itself keeps a later showAnim, which adds its own listener, from also running
        // this one.
        lottieAnimationView.removeAnimatorListener(this)
      }

    })


  }

  private fun showTextAnim(coinNum:Int){
    val scaleX = ObjectAnimator.ofFloat(tv_coin_num, "scaleX", 0f, 1f)
    val scaleY = ObjectAnimator.ofFloat(
        tv_coin_num,
        "scaleY",
        0f,
        1f
    )
    val set = AnimatorSet()
    tv_coin_num.text = "+$coinNum"
    set.duration = 500
    set.playTogether(scaleX, scaleY)
    set.addListener(object :AnimatorListenerAdapter(){
      override fun onAnimationStart(animation: Animator?) {
        super.onAnimationStart(animation)
        tv_coin_num.switchVisible(true)
      }
    })
    // The label waits 500 ms, then grows on both axes together from 0 to full size over 500 ms.
    set.startDelay = 500
    set.start()
  }
}

/*
 * Shows a guide animation over a sender view: the constructor picks a Lottie asset, repeat count,
 * square size and prompt sound from introAnimType, and showAnim centres the animation on the
 * sender, plays the sound and starts it. Without a supplied container the inflated overlay is
 * added to the activity's decor view; otherwise the supplied layout is only shown and hidden. When
 * the animation ends it either slides to a target view over one second or calls dismiss, which
 * cancels both animations, stops the sound, removes or hides the overlay and notifies
 * onDismissListener. release only frees the sound player.
 */
package com.telrilio.parent.module

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.SimplePlayer
import com.melmemex.utils.switchVisible

/**
 * 首次进入时动画辅助类
 */
class IntroAnim(
    private val activity: Activity,
    private val introAnimType: Int,
    /**
     * null  不在当前viewGroup布局，反之，是指定向的container
     */
    private val animContainerLayout: View? = null,
    /**
     * 阻断后续事件
     */
    private val needMask: Boolean = true
) {

    /**
     * 坐标缓存
     */
    private val array = intArrayOf(0, 0)
    /**
     * Used by the animation's tap handler, which exists only when needMask is true; if null, the
     * tap falls back to senderView.performClick().
     */
    private var onClickListener: View.OnClickListener? = null

    /**
     * 提示音
     */
    private val warnTone: String

    /**
     * 动画控件的宽、高
     */
    private val animationViewWidth: Int
    /**
     * Always equal to the width, so the animation view is square; both are 0 for an unrecognised
     * type.
     */
    private val animationViewHeight: Int

    /**
     * Shown only when needMask is true; tapping it dismisses with isAnchor false.
     */
    private val layout_mask_view: View

    internal val lottieAnimationView: LottieAnimationView
    /**
     * Either the supplied container or the freshly inflated overlay; this whole view is what gets
     * added, removed, shown or hidden.
     */
    private val animLayout: View
    /**
     * Created lazily by playWarnTone and set back to null by dismiss and release, so the next show
     * builds a new player.
     */
    private var simplePlayer: SimplePlayer? = null

    /**
     * Kept so dismiss can strip its listener before cancelling; otherwise the cancel would reach
     * onAnimationEnd and call dismiss again.
     */
    private var moveAnimatorSet: AnimatorSet? = null

    var onDismissListener: OnDismissListener? = null

    /**
     * Every branch of the when below must assign all three vals, since they are read-only and set
     * only here.
     */
    init {
        animLayout = animContainerLayout
            ?: LayoutInflater.from(activity).inflate(R.layout.layout_intro_anim, null)
        lottieAnimationView =
            animLayout.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        layout_mask_view = animLayout.findViewById<View>(R.id.layout_mask_view)
        switchVisible(layout_mask_view, needMask)
        if (needMask) {
            layout_mask_view.setOnClickListener {
                dismiss()
            }
        } else {
            // Without a mask, neither the mask nor the animation has a click listener or stays
            // clickable, so taps are not consumed.
            clearOnClickListener()
        }
        // A repeatCount of -1 means endless repetition, so the end listener set in showAnim never
        // fires for those types and only a tap or an outside dismiss call ends them. A count of 1
        // plays twice and 3 plays four times.
        when (introAnimType) {
            1 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_option_audio_speaker.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/listen_again_not_clearly_option.m4a"
            }
            2 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_speaker.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/listen_again_not_clearly.m4a"
            }
            3 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_finger.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = 1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/please_choose_right_picture.m4a"
            }
            6, 12 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_finger.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = 1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/please_choose_right_answer.m4a"
            }
            7 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_todaytask_listen.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/today_task_listen.m4a"
            }
            8 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_todaytask_watch.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/today_task_watch.m4a"
            }
            9 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_todaytask_coin.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/today_task_coin.m4a"
            }
            10 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_finger.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = 3
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/press_mic.m4a"
            }
            11 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_finger.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this
                    .getDimension(R.dimen.speaker_choice_audio_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/answer_continue.m4a"
            }
            13 -> {
                lottieAnimationView.setAnimation("lottie/intro/data_speaker_judge.json")
                lottieAnimationView.imageAssetsFolder = "lottie/intro/images"
                lottieAnimationView.repeatCount = -1
                animationViewWidth = this.getDimension(R.dimen.speaker_anim_size).toInt()
                animationViewHeight = animationViewWidth
                warnTone = "sound/listen_again_not_clearly.m4a"
            }
            else -> {
                // No asset is set here and the view is sized 0 by 0, so showAnim still runs but
                // nothing visible is drawn.
                animationViewWidth = 0
                animationViewHeight = 0
                warnTone = "sound/listen_again_not_clearly.m4a"
            }
        }
        // Applies the chosen size in pixels to the animation view's existing layout params.
        val lp: ViewGroup.LayoutParams = lottieAnimationView.layoutParams
        lp.width = animationViewWidth
        lp.height = animationViewHeight
        lottieAnimationView.layoutParams = lp
    }

    /**
     * 清除监听事件
     */
    private fun clearOnClickListener() {
        layout_mask_view.setOnClickListener(null)
        layout_mask_view.isClickable = false
        lottieAnimationView.setOnClickListener(null)
        lottieAnimationView.isClickable = false
    }

    /**
     * Adds the sender-to-target offset to the current translation, because showAnim already
     * translated the view onto the sender's centre. Example: sender centre (140, 350), target
     * centre (440, 650) gives an offset of (300, 300) covered in 1000 ms.
     */
    private fun moveAnimationView(senderView: View, targetView: View) {
        val moveTOffset = getTranslation(senderView, targetView)
        val objectAnimatorx = ObjectAnimator.ofFloat(
            lottieAnimationView, "translationX",
            lottieAnimationView.translationX + moveTOffset.x
        )
        val objectAnimatory = ObjectAnimator.ofFloat(
            lottieAnimationView, "translationY",
            lottieAnimationView.translationY + moveTOffset.y
        )
        val set = AnimatorSet()
        set.playTogether(objectAnimatorx, objectAnimatory)
        set.duration = 1000L
        moveAnimatorSet = set
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            // Reaching the target ends the guide with isAnchor false.
            override fun onAnimationEnd(animation: Animator?) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        set.start()
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Resources.getDimension returns pixels as a float; callers truncate it with toInt.
     */
    private fun getDimension(id: Int): Float {
        return activity.application.resources.getDimension(id)
    }

    /**
     * Does nothing when senderView is null. Listeners and translation from an earlier show are
     * cleared first, so a stale end listener cannot fire and the position below is measured
     * untranslated.
     */
    fun showAnim(senderView: View?, targetView: View? = null) {
        senderView?.let {
            lottieAnimationView.removeAllAnimatorListeners()
            lottieAnimationView.translationX = 0f
            lottieAnimationView.translationY = 0f
            // In the window case the overlay is made visible before being added; a supplied
            // container stays hidden until positioning is done and is shown further down.
            switchVisible(this.animLayout, isInWindow())
            senderView.getLocationOnScreen(array)
            val senderLeft = array[0]
            val senderTop = array[1]
            val senderCenterX = senderLeft + senderView.width / 2
            val senderCenterY = senderTop + senderView.height / 2
            // The array buffer is reused, so the sender's values were copied out above first.
            // Example: sender at (40, 300) sized 200 by 100 has centre (140, 350); the animation
            // at (0, 0) with size 120 has centre (60, 60), giving a translation of (80, 290).
            lottieAnimationView.getLocationOnScreen(array)
            val animationCenterX = array[0] + animationViewWidth / 2
            val animationCenterY = array[1] + animationViewHeight / 2
            lottieAnimationView.translationX = (senderCenterX - animationCenterX).toFloat()
            lottieAnimationView.translationY = (senderCenterY - animationCenterY).toFloat()
            if (isInWindow()) {
                val contentView: ViewGroup = activity.window.decorView as FrameLayout
                // If a view with the lottieAnimationContainer id is already in the decor view, the
                // call stops here without playing the sound or the animation.
                if (null != contentView.findViewById<View>(com.telrilio.parent.myx.R.id.lottieAnimationContainer)) {
                    return
                }
                contentView.addView(animLayout)
            } else {
                switchVisible(animLayout, true)
            }
            playWarnTone()
            // On a natural end the animation either moves to the target or dismisses at once.
            lottieAnimationView.addAnimatorListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (targetView != null) {
                        moveAnimationView(senderView, targetView)
                    } else {
                        dismiss(false)
                    }
                }
            })
            lottieAnimationView.playAnimation()
            if (needMask) {
                // A tap on the animation dismisses with isAnchor true, then forwards the tap to
                // the custom listener or else to the sender's own click.
                lottieAnimationView.setOnClickListener { v ->
                    this.dismiss(true)
                    if (null != onClickListener) {
                        onClickListener?.onClick(v)
                    } else {
                        senderView.performClick()
                    }
                }
            } else {
                clearOnClickListener()
            }
        }
    }

    /**
     * Reuses the existing player if present, loading the tone chosen in init from assets on each
     * call.
     */
    private fun playWarnTone() {
        if (null == simplePlayer){
            simplePlayer = SimplePlayer(activity)
        }
        simplePlayer?.apply {
            this.setDataSource(Media.fromAssert(warnTone))
            this.setPlayCallBack(null)
            this.prepareDataSource(true)
        }
    }

    /**
     * 将 sender view 移动到目标 view 上所需要的偏移
     */
    private fun getTranslation(senderView: View, targetView: View): Point {
        // Returns the offset between the two views' centres in screen coordinates, reusing the
        // shared array buffer.
        senderView.getLocationOnScreen(array)
        val senderLeft = array[0]
        val senderTop = array[1]
        val senderCenterX = senderLeft + senderView.width / 2
        val senderCenterY = senderTop + senderView.height / 2
        targetView.getLocationOnScreen(array)
        val targetLeft = array[0]
        val targetTop = array[1]
        val targetCenterX = targetLeft + targetView.width / 2
        val targetCenterY = targetTop + targetView.height / 2
        return Point(targetCenterX - senderCenterX, targetCenterY - senderCenterY)
    }

    /**
     * Listeners are removed before cancelling because a cancel also reports an animation end,
     * which would otherwise start the move or call dismiss again.
     */
    fun dismiss(isAnchor: Boolean = false) {
        lottieAnimationView.removeAllAnimatorListeners()
        if (lottieAnimationView.isAnimating) {
            lottieAnimationView.cancelAnimation()
        }
        moveAnimatorSet?.removeAllListeners()
        moveAnimatorSet?.cancel()
        moveAnimatorSet = null

        // Pauses and resets the tone, then drops the player so playWarnTone makes a fresh one next
        // time.
        simplePlayer?.apply {
            this.pause()
            this.reset()
            simplePlayer = null
        }
        // The overlay is removed only when a view with the lottieAnimationContainer id is found in
        // the decor view.
        if (isInWindow()) {
            val contentView: ViewGroup = activity.window.decorView as FrameLayout
            if (null != contentView.findViewById<View>(com.telrilio.parent.myx.R.id.lottieAnimationContainer)) {
                contentView.removeView(this.animLayout)
            }
        } else {
            switchVisible(animLayout, false)
        }
        // Called on every dismiss, including repeated ones; isAnchor is true only when the dismiss
        // came from tapping the animation.
        onDismissListener?.onDismiss(isAnchor)

    }

    /**
     * Releases only the sound player; animations, views and listeners are left as they are.
     */
    fun release() {
        simplePlayer?.apply {
            this.release()
            simplePlayer = null
        }
    }

    /**
     * A null container means the overlay lives in the activity's decor view and is added and
     * removed there.
     */
    private fun isInWindow(): Boolean {
        return null == animContainerLayout
    }

    /**
     * Receives isAnchor from dismiss: true when the user tapped the animation, false otherwise.
     */
    interface OnDismissListener {
        fun onDismiss(isAnchor: Boolean)
    }
}

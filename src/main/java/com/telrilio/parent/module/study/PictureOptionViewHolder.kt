/*
 * Shows one picture answer option and switches it between normal, disabled, right and wrong looks
 * by toggling a mask, a check mark, a Lottie view and the stroke of one corner drawable. While the
 * option is pressed, the touch listener and showPressing/showPressRelease shift it down. The right
 * look first runs an animator and only then plays the Lottie animation. Every other look calls
 * cancelRightAnim first, so a right-answer run still pending never ends by showing the Lottie
 * view.
 */
package com.telrilio.parent.module.study

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.utils.getOptionRightAnim
import com.telrilio.parent.utils.getOptionWrongAnim
import com.telrilio.parent.utils.loadRound
import com.melmemex.utils.switchVisible

class PictureOptionViewHolder(
        context: Context,
        viewGroup: ViewGroup
) : OptionViewHolder(context, R.layout.item_choice_picture_option, viewGroup) {
    private lateinit var layout_option: View
    private lateinit var iv_option: ImageView
    private lateinit var iv_corner: ImageView
    private lateinit var lottieAnimationView: LottieAnimationView
    private lateinit var iv_check_mark: ImageView
    private lateinit var maskView: View
    /**
     * One drawable is reused for every look: each state changes its stroke and hands it to
     * iv_corner again.
     */
    private val cornerDrawable = GradientDrawable()
    /**
     * getDimension gives pixels as a float, which is truncated to whole pixels here for setStroke.
     */
    private val strokeWidth: Int = context.resources.getDimension(R.dimen.choice_stroke_width).toInt()
    /**
     * Holds the animator of the current right-answer run and is null when none is pending.
     * onAnimationEnd checks against it to tell a live run from a stale one.
     */
    private var rightAnim: Animator? = null

    init {
        layout_option= view.findViewById(R.id.layout_option)
        iv_option = view.findViewById(R.id.iv_option)
        iv_corner = view.findViewById(R.id.iv_corner)
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView)
        iv_check_mark = view.findViewById(R.id.iv_check_mark)
        maskView = view.findViewById(R.id.maskView)
        cornerDrawable.cornerRadius = context.resources.getDimension(R.dimen.corner_question_pic)
        // Each holder starts in the disabled look until a caller picks another state.
        showDisable()
        view.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        layout_option.translationY = context.resources.getDimension(R.dimen.option_translationY)
                    }
                    MotionEvent.ACTION_UP -> {
                        layout_option.translationY =0f
                    }
                    // A cancelled gesture resets the offset just as a release does, so the option
                    // is not left shifted.
                    MotionEvent.ACTION_CANCEL -> {
                        layout_option.translationY = 0f
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as clicks, still runs.
                return false
            }
        })
    }

    fun bindData(url: String) {
        iv_option.loadRound(url, null, R.dimen.corner_question_pic)
    }

    fun showNormal() {
        cancelRightAnim()
        maskView.switchVisible(false)
        lottieAnimationView.switchVisible(false)
        lottieAnimationView.cancelAnimation()
        iv_check_mark.switchVisible(false)
        // The stroke is reset to white, which clears any answer color left by an earlier showRight
        // or showWrong.
        cornerDrawable.setStroke(strokeWidth, Color.WHITE)
        iv_corner.setImageDrawable(cornerDrawable)
    }

    fun showDisable() {
        cancelRightAnim()
        maskView.switchVisible(true)
        lottieAnimationView.switchVisible(false)
        lottieAnimationView.cancelAnimation()
        iv_check_mark.switchVisible(false)
        cornerDrawable.setStroke(strokeWidth, Color.WHITE)
        iv_corner.setImageDrawable(cornerDrawable)
    }

    fun showRight() {
        maskView.switchVisible(false)
        iv_check_mark.switchVisible(true)
        cornerDrawable.setStroke(strokeWidth, Color.parseColor("#19D717"))
        iv_corner.setImageDrawable(cornerDrawable)
        rightAnim = getOptionRightAnim(view).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Animator.cancel also calls onAnimationEnd. After cancelRightAnim, or after a
                    // later showRight replaces the field, rightAnim no longer points at this
                    // animator, so this run returns early and the Lottie view stays hidden.
                    if (rightAnim !== animation) return
                    rightAnim = null
                    lottieAnimationView.switchVisible(true)
                    lottieAnimationView.playAnimation()
                }
            })
        }
        rightAnim?.start()
    }

    fun showWrong() {
        cancelRightAnim()
        maskView.switchVisible(false)
        lottieAnimationView.switchVisible(false)
        lottieAnimationView.cancelAnimation()
        iv_check_mark.switchVisible(false)
        cornerDrawable.setStroke(strokeWidth, Color.parseColor("#FF463C"))
        iv_corner.setImageDrawable(cornerDrawable)
        // The wrong animator is not stored, so a later state change does not cancel it.
        getOptionWrongAnim(view).start()
    }

    fun showPressing(){
        layout_option.translationY = context.resources.getDimension(R.dimen.option_translationY)
    }
    fun showPressRelease(){
        layout_option.translationY = 0f
    }

    private fun cancelRightAnim() {
        // The field is cleared before cancel so that the identity check in onAnimationEnd fails
        // for the animator being cancelled.
        val anim = rightAnim
        rightAnim = null
        anim?.cancel()
    }
}

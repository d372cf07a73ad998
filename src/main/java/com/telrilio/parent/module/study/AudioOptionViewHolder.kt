/*
 * Drives one audio answer option in a choice exercise: an option box, its text, a speaker icon and
 * a mask. Touches on the root view and showPressing/showPressRelease shift the box down and back.
 * The other show methods change the box background and mask per result, and switch the speaker
 * between static, disabled, hidden and animated drawables.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.parent.R
import com.telrilio.parent.utils.getOptionRightAnim
import com.telrilio.parent.utils.getOptionShowFromBelowAnim
import com.telrilio.parent.utils.getOptionWrongAnim
import com.melmemex.utils.ViewUtils
import com.melmemex.utils.switchVisible

class AudioOptionViewHolder(context: Context, viewGroup: ViewGroup)
    : OptionViewHolder(context, R.layout.item_choice_audio_option, viewGroup) {
    private val iv_option: View = view.findViewById(R.id.layout_option)
    private val textView: TextView = view.findViewById(R.id.textView)
    val iv_speaker: ImageView = view.findViewById(com.telrilio.parent.myx.R.id.iv_speaker)
    val maskView : View = view.findViewById(R.id.maskView)

    init {
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the box is shifted.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressing drops the box by option_translationY; ACTION_UP or ACTION_CANCEL
                    // puts it back at 0, so a cancelled gesture still restores it.
                    iv_option.translationY = context.resources
                        .getDimension(R.dimen.option_translationY)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    iv_option.translationY = 0f
                }
            }
            false
        }
    }

    fun bindData(text: String) {
        textView.text = text
    }

    fun entranceAnim(distanceY: Float, onEnd: () -> Unit = {}) {
        getOptionShowFromBelowAnim(distanceY, view, { onEnd() })
            .start()
    }

    /**
     * Idle look: mask passed true, plain background, and any running speaker animation stopped,
     * though the speaker image is left in place.
     */
    fun showNormal() {
        maskView.switchVisible(true)
        ViewCompat.setBackground(iv_option, ContextCompat.getDrawable(context, R.drawable.bg_option_audio))
        ViewUtils.getAnimationDrawable(iv_speaker)?.stop()
    }

    fun showPlaying() {
        // The animation-list drawable must be set first so getAnimationDrawable finds something to
        // start.
        iv_speaker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_audio_option_speaker_anim_list))
        ViewUtils.getAnimationDrawable(iv_speaker)?.start()
    }

    /**
     * isEnabled applies to both speaker and text; with showSpeaker false the speaker is set GONE
     * and keeps its old image.
     */
    fun showSpeakerEnabled(isEnabled: Boolean, showSpeaker: Boolean = true) {
        iv_speaker.isEnabled = isEnabled
        textView.isEnabled = isEnabled
        if (showSpeaker) {
            ViewUtils.setVisibility(iv_speaker, View.VISIBLE)
            iv_speaker.setImageDrawable(ContextCompat.getDrawable(context, if (isEnabled) R.drawable.ic_audio_option_speaker_2 else R.drawable.ic_audio_option_speaker_disable))
        } else
            ViewUtils.setVisibility(
                iv_speaker,
                View.GONE
            )
    }

    fun setSpeakerOnClickListener(onClickListener: View.OnClickListener?) {
        iv_speaker.setOnClickListener(onClickListener)
    }


    /**
     * Result states pass false to the mask, set the right or wrong background, then animate the
     * whole item.
     */
    fun showRight() {
        maskView.switchVisible(false)
        ViewCompat.setBackground(iv_option, ContextCompat.getDrawable(context, R.drawable.bg_option_audio_right))
        getOptionRightAnim(view).start()
    }

    fun showWrong() {
        maskView.switchVisible(false)
        ViewCompat.setBackground(iv_option, ContextCompat.getDrawable(context, R.drawable.bg_option_audio_wrong))
        getOptionWrongAnim(view).start()
    }

    /**
     * Same offset as the touch listener, for callers driving the pressed look themselves.
     */
    fun showPressing() {
        iv_option.translationY = context.resources
            .getDimension(R.dimen.option_translationY)
    }

    fun showPressRelease() {
        iv_option.translationY = 0f
    }
}

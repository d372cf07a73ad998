/*
 * Runs a picture-choice question: it shuffles the correct image id in with the wrong ones, builds
 * one option view per image, scales them in, then plays the question audio from the speaker view.
 * The options accept clicks only after the question has played through once and while no result is
 * playing. A right answer plays a sound and exits. A wrong answer replays the question while
 * checkAnyAnswerTime allows, and otherwise exits. The numbers 12, 7 and 5 passed to
 * dispatchNextState or stored in mNextTaskStep are the same ones onLessonSuspendEvent switches on
 * to resume the matching stage, and a Handler re-posts a finger hint after Constant.QUESTION_IDLE.
 */
package com.telrilio.parent.module.study

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.core.animation.doOnEnd
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.module.IntroAnim
import com.telrilio.parent.module.question.BaseQuestionFragment
import com.telrilio.parent.module.question.playWarning
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.utils.getScaleEntranceAnim
import com.melmemex.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_choice_picture.*

class ChoicePictureFragment : BaseQuestionFragment() {

    private var correctImageId: Int = 0
    var fingerIntroAnim: IntroAnim? = null
    var introAnim: IntroAnim? = null

    override fun getLayoutId(): Int = R.layout.fragment_choice_picture

    private val answerList = arrayListOf<Int>()

    // Starts false and turns true on the first playback completion. It gates the speaker button
    // and every option's click and touch handling.
    var isPlayQuestionComplete: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        correctImageId = mPagePacket.correctImageId
        val wrongImageIdList = mPagePacket.wrongImageIdList

        answerList.add(correctImageId)
        answerList.addAll(wrongImageIdList)
        // The shuffle changes where the correct image sits. Because initOptionView adds views in
        // list order, a child's index in imageGroup equals its index here, which onItemClick
        // relies on.
        answerList.shuffle()
        initOptionView()
        iv_speaker?.isEnabled = isPlayQuestionComplete
        iv_speaker?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A speaker tap drops any pending finger hint and replays the audio without the
                // scale-in.
                cancelFingerIntroAnim()
                playQuestion(false)
            }
        })


        dispatchNextState(12) {
            //入场动画
            loadPics()
        }
    }

    fun loadPics() {
        // Each child's entrance animator is added with no dependency on another, so all options
        // scale in at the same time over 500 ms.
        val animIntro = AnimatorSet()
        (0 until imageGroup.childCount).forEach {
            animIntro.playTogether(
                getScaleEntranceAnim(imageGroup.getChildAt(it))
            )
        }
        animIntro.duration = 500
        animIntro.doOnEnd {
            // If the lesson is suspended when the entrance ends, playback is not started here; the
            // resume branch for step 12 or 7 restarts it.
            if (!mProcessSuspend) {
                //开始播放问题
                dispatchNextState(7) {
                    playQuestion()
                }
            }
        }
        animIntro.start()
    }

    /**
    播放问题
     */
    private fun playQuestion(withAnim: Boolean = true) {
        // With animation, the speaker scales in first, and its end callback re-enters with false
        // to play the audio.
        if (withAnim) {
            if (iv_speaker != null) {
                getScaleEntranceAnim(iv_speaker) {
                    playQuestion(false)
                }.start()
            }
        } else {
            iv_speaker?.play(Media.fromFile(getResPathById(mPagePacket.questionAudioId) ?: ""), object : PlayCallBack {
                override fun onComplete() {
                    //喇叭引导动画，结束后显示手指引导
                    val playIntroAnim: () -> Unit = {
                        introAnim = IntroAnim(getContext(), 2, getAnimLayout())
                        introAnim?.onDismissListener = (object : IntroAnim.OnDismissListener {
                            override fun onDismiss(isAnchor: Boolean) {
                                if (!isAnchor) {
                                    showFingerIntroAnim()
                                }
                            }
                        })
                        introAnim?.showAnim(iv_speaker)
                    }
                    // On completion, the options are unlocked without scheduling a hint, because
                    // the speaker intro runs first; when it is dismissed other than by its anchor,
                    // the finger hint is scheduled.
                    isPlayQuestionComplete = true
                    iv_speaker?.isEnabled = true
                    resetOptionView(false)
                    playIntroAnim()
                }
            })
        }
    }

    private val fingerIntroRunnable: Runnable = object : Runnable {
        override fun run() {
            // The hint object is built once and reused. Its listener is set on every run because
            // cancelFingerIntroAnim clears it, and a non-anchor dismiss reschedules the hint, so
            // it keeps cycling while the user stays idle.
            if (fingerIntroAnim == null) {
                fingerIntroAnim = IntroAnim(getContext(), 3, getAnimLayout(), false)
            }
            fingerIntroAnim?.onDismissListener = (object : IntroAnim.OnDismissListener {
                override fun onDismiss(isAnchor: Boolean) {
                    if (!isAnchor) {
                        showFingerIntroAnim()
                    }
                }
            })
            // The hint points from the first option to the second; getChildAt yields null for
            // missing children.
            val v1 = imageGroup?.getChildAt(0)
            val v2 = imageGroup?.getChildAt(1)
            fingerIntroAnim?.showAnim(v1, v2)
        }
    }

    private val handle = Handler()

    fun showFingerIntroAnim() {
        if (mProcessSuspend) {
            return
        }
        // The pending post is removed first so that only one delayed hint is ever queued.
        handle.removeCallbacks(fingerIntroRunnable)
        handle.postDelayed(fingerIntroRunnable, Constant.QUESTION_IDLE)
    }

    private fun cancelFingerIntroAnim() {
        fingerIntroAnim?.onDismissListener = null
        fingerIntroAnim?.dismiss(false)
        // Passing null clears every callback and message on this handler, not only the hint
        // runnable.
        handle.removeCallbacksAndMessages(null)
    }

    //干扰项，正确答案等动画或者声音播放完成 然后状态复位
    fun resetOptionView(needShowIntroAnim: Boolean) {
        // Clears the result lock, puts every option back to normal and shows the speaker again.
        isPlayingResult = false
        optionViewHolderList.forEach {
            it.showNormal()
        }
        ViewUtils.switchVisible(iv_speaker, true)
        if (needShowIntroAnim) {
            showFingerIntroAnim()
        }
    }

    private var isPlayingResult = false

    private val optionViewHolderList = arrayListOf<PictureOptionViewHolder>()

    @SuppressLint("ClickableViewAccessibility")
    private fun initOptionView() {
        // Two answers get one column; any other count gets two, so four answers lay out as 2x2.
        if (answerList.size != 2) {
            imageGroup?.spanCount = 2
        } else {
            imageGroup?.spanCount = 1
        }
        answerList.forEachIndexed { index, item ->
            val holder = PictureOptionViewHolder(
                getContext(),
                imageGroup
            )
            val itemView = holder.view
            // The option stays hidden until the entrance animation in loadPics reveals it.
            itemView.visibility = View.INVISIBLE
            holder.bindData(getResPathById(item) ?: "")
            optionViewHolderList.add(holder)
            itemView.setOnClickListener {
                if (isPlayQuestionComplete && !isPlayingResult) {
                    onItemClick(itemView, index)
                }
            }
            itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (isPlayQuestionComplete && !isPlayingResult) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                holder.showPressing()
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                holder.showPressRelease()
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after the pressed look is shown.
                    return false
                }

            })
            imageGroup?.addView(itemView)
        }
    }

    private fun showPlayingResultState() {
        // Locks the options, stops the question audio and hides the speaker while the result sound
        // plays.
        isPlayingResult = true
        iv_speaker?.stopPlay()
        ViewUtils.switchGone(iv_speaker, false)
        optionViewHolderList.forEach {
            it.showDisable()
        }
    }

    fun onItemClick(view: View, position: Int) {
        showPlayingResultState()
        cancelFingerIntroAnim()
        // For example, with answerList [7, 3] and correctImageId 3, a tap at position 1 is judged
        // right.
        val isAnswerRight = answerList[position] == correctImageId
        // The decrement runs before onAnswerWrong calls checkAnyAnswerTime, so that check sees the
        // updated count.
        answerTimeDec()
        submitAnswer(isAnswerRight)
        if (isAnswerRight) {
            onAnswerRight(view, position)
        } else {
            onAnswerWrong(view, position)
        }
    }

    private fun onAnswerRight(view: View, position: Int) {
        //点击正确
        optionViewHolderList.forEach {
            if (view == it.view) {
                it.showRight()
            }
        }
        playWarning("sound/right.mp3") {
            //切入下一步
            mNextTaskStep = 5
            exitFragmentNow()
        }
    }

    private fun onAnswerWrong(view: View, position: Int) {
        optionViewHolderList.forEach {
            if (view == it.view) {
                it.showWrong()
            }
        }
        if (checkAnyAnswerTime()) {
            playWrongAudio {
                //重播题目
                playWarning("sound/try_again.mp3") {
                    // While suspended, the question is not replayed here; onLessonSuspendEvent
                    // handles resuming.
                    if (mProcessSuspend) {
                        return@playWarning
                    }
                    playQuestion()
                }
            }
        } else {
            // With no attempts left, the wrong sound plays and the fragment exits instead of
            // replaying.
            playWrongAudio(false) {
                mNextTaskStep = 5
                exitFragmentDelay()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the handler and both hints keeps posted runnables and listeners from reaching
        // views after they are gone.
        cancelFingerIntroAnim()
        dismissIntroAnim()
    }


    private fun dismissIntroAnim() {
        introAnim?.onDismissListener = null
        introAnim?.dismiss(false)
        // It is set to null so the next playback completion builds a fresh speaker intro.
        introAnim = null
    }

    override fun onLessonSuspendEvent() {
        super.onLessonSuspendEvent()
        // On suspend, the hints are removed and the shared player is paused. On resume, the player
        // continues and the stage stored in mNextTaskStep is re-entered; for any other step, only
        // the finger hint is re-armed, and only if the question has already played.
        if (mProcessSuspend) {
            dismissIntroAnim()
            SimplePlayer.getInstance(getContext()).pause()
            cancelFingerIntroAnim()

        } else {
            SimplePlayer.getInstance(getContext()).play()
            //继续开始 如果正在播放题目
            when (mNextTaskStep) {
                7 -> {
                    playQuestion()
                    //需要恢复 题目复播
                }
                5 -> {
                    exitFragmentDelay()
                }
                12 -> {
                    loadPics()
                }
                else -> {
                    if (isPlayQuestionComplete) {
                        showFingerIntroAnim()
                    }
                }
            }
        }
    }

}

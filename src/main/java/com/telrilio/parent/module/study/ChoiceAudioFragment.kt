/*
 * Runs one audio multiple-choice question. The answer ids are shuffled into option rows, and the
 * picture is loaded with an entrance animation. The question audio plays next, then each option
 * plays in turn, and only after that can the child answer. A tap is graded, answer time is
 * reduced, and the page either exits or resets for another try. mNextTaskStep records where a
 * lesson suspension interrupted this chain, and onLessonSuspendEvent uses it to resume. An idle
 * timer on the Handler keeps re-showing a finger hint until an option is tapped, a speaker is
 * used, or the lesson is suspended.
 */
package com.telrilio.parent.module.study

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.module.IntroAnim
import com.telrilio.parent.module.question.BaseQuestionFragment
import com.telrilio.parent.module.question.playWarning
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.utils.getScaleEntranceAnim
import com.telrilio.parent.utils.playLocal
import com.telrilio.parent.utils.stopPlay
import com.jiongbull.jlog.JLog
import com.melmemex.image.BorderRoundTransformation
import com.melmemex.utils.switchVisible
import kotlinx.android.synthetic.main.fragment_choice_audio.*

import java.util.Collections

class ChoiceAudioFragment : BaseQuestionFragment() {
    /**
     * Audio id of the correct option, compared by value against answerList entries, so a wrong id
     * equal to it would also be graded correct.
     */
    private var rightAnswer = 0
    /**
     * Audio ids in display order; an index here is the same index in optionViewHolderList and the
     * option's letter.
     */
    private val answerList = arrayListOf<Int>()
    private val optionViewHolderList = arrayListOf<AudioOptionViewHolder>()
    /**
     * Carries only the delayed finger-hint runnable; cancelFingerIntroAnim clears everything
     * queued on it.
     */
    private val handle = Handler()

    private var introAnim: IntroAnim? = null
    private var fingerIntroAnim: IntroAnim? = null


    private var simplePlayer: SimplePlayer? = null
    /**
     * Becomes true once every option has played once; before that, taps and replays are ignored.
     */
    private var isPlayQuestionComplete: Boolean = false
    /**
     * True while right/wrong feedback plays, so playback callbacks do not overwrite the result
     * highlight.
     */
    private var isPlayingResult: Boolean = false


    override fun getLayoutId(): Int {
        return R.layout.fragment_choice_audio
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rightAnswer = mPagePacket.correctAudioId
        val wrongAudioIdList = mPagePacket.wrongAudioIdList
        answerList.add(rightAnswer)
        answerList.addAll(wrongAudioIdList)
        // Shuffling before initOptionView fixes which letter the correct answer gets for this
        // page.
        Collections.shuffle(answerList)

        initOptionView()
        simplePlayer = SimplePlayer.getInstance(context)

        // Step 12 is the same value onLessonSuspendEvent maps back to loadPic when resuming.
        dispatchNextState(12) {
            loadPic()
        }

        //点击重新播放问题
        lottieView_question?.setOnClickListener {
            // Replaying the question leaves isPlayQuestionComplete unchanged, so speakers keep
            // their enabled state and no hint is scheduled here.
            resetOptionView(false)
            lottieView_question?.playAnimation()
            playQuestion()
        }

        //选项播放完之前不能点击
        lottieView_question?.isClickable = false
    }

    //加载图片
    private fun loadPic() {
        val strokeWidth = context.resources.getDimension(R.dimen.choice_stroke_width).toInt()
        Glide.with(context)
            .load(getResPathById(mPagePacket.questionImageId))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(
                RequestOptions()
                    .error(R.drawable.ic_placeholder_circle)
                    .transform(
                        CenterCrop(),
                        BorderRoundTransformation(
                            context,
                            context.resources.getDimension(R.dimen.corner_question_pic).toInt(),
                            strokeWidth,
                            Color.WHITE, strokeWidth
                        )
                    )
            )
            .into(iv_pic)

        // If the lesson is suspended when the animation ends, step 7 makes onLessonSuspendEvent
        // start the first question playback later.
        getScaleEntranceAnim(iv_pic) {
            if (mProcessSuspend) {
                mNextTaskStep = 7
            } else {
                playQuestion(true)
            }
        }.start()
    }

    private fun playQuestion(isFirst: Boolean = false) {
        // With no question audio the options start at once, and the replay animation view is never
        // shown.
        if (mPagePacket.questionAudioId > 0) {
            lottieView_question?.switchVisible(true)
            lottieView_question?.playAnimation()
            playLocal(getResPathById(mPagePacket.questionAudioId) ?: "", object : PlayCallBackAdapter() {
                override fun onPlayStart(position: Int, media: Media) {
                    // Playback that starts while suspended is paused right away; step 0 leads the
                    // resume path to simplePlayer.play() and the default branch.
                    if (mProcessSuspend) {
                        mNextTaskStep = 0
                        simplePlayer?.pause()
                    }
                }

                override fun onPause(position: Int, media: Media) {
                    lottieView_question?.pauseAnimation()
                }

                override fun onResume(position: Int, media: Media) {
                    lottieView_question?.resumeAnimation()
                }

                override fun onComplete() {
                    Log.d("DEV", "question onComplete isFirst=$isFirst")
                    // Only the first playback chains into the option sequence; a replay just
                    // restarts the idle hint timer.
                    if (isFirst) {
                        lottieView_question?.stopPlay(false)
                        playOptions()
                    } else {
                        lottieView_question?.stopPlay()
                        showFingerIntroAnim("playOption")
                    }
                }
            })

        } else {
            playOptions()
        }
    }

    /**
     * Debounced: any pending hint is removed before a new one is posted, so only one countdown
     * runs at a time.
     */
    private fun showFingerIntroAnim(from: String? = null) {
        JLog.i("showFingerIntroAnim", "from:$from")
        if (mProcessSuspend) return
        handle.removeCallbacks(fingerIntroRunnable)
        handle.postDelayed(fingerIntroRunnable, Constant.QUESTION_IDLE)
    }

    /**
     * Creates the hint once and reuses it; its dismiss listener schedules the next hint, so hints
     * repeat every idle period until cancelled.
     */
    private val fingerIntroRunnable = object : Runnable {
        override fun run() {
            if (fingerIntroAnim == null) {
                fingerIntroAnim = IntroAnim(context, 6, getAnimLayout(), false)
            }
            fingerIntroAnim?.onDismissListener = (object : IntroAnim.OnDismissListener {
                override fun onDismiss(isAnchor: Boolean) {
                    //提示消失后，空闲时再次提示
                    showFingerIntroAnim("fingerIntroAnim")
                }
            })

            // Needs at least two option views, because the hint is anchored between the first and
            // second child.
            if (layout_choice != null && layout_choice.childCount >= 2) {
                fingerIntroAnim?.showAnim(layout_choice.getChildAt(0), layout_choice.getChildAt(1))
            }
        }
    }

    private fun cancelFingerIntroAnim(from: String) {
        JLog.i("cancelFingerIntroAnim", "from:$from")
        // The listener is cleared before dismiss so that dismissing does not schedule a new hint
        // through onDismiss.
        fingerIntroAnim?.onDismissListener = null
        fingerIntroAnim?.dismiss(false)
        handle.removeCallbacksAndMessages(null)
    }

    /**
     * Loads the option's audio into the shared player and takes over its callback;
     * onOptionPlayComplete runs on normal end or on error.
     */
    private fun playOption(
        audioOptionViewHolder: AudioOptionViewHolder,
        position: Int,
        onOptionPlayComplete: () -> Unit = {}
    ) {
        simplePlayer?.setDataSource(Media.fromFile(getResPathById(answerList[position])))
        simplePlayer?.setPlayCallBack(object : PlayCallBack {
            override fun onComplete() {
                simplePlayer?.setPlayCallBack(null)
            }

            override fun onPlayStart(position: Int, media: Media) {
                audioOptionViewHolder.showPlaying()

                if (mProcessSuspend) {
                    mNextTaskStep = 0
                    simplePlayer?.pause()
                }
            }

            override fun onPause(position: Int, media: Media) {
                updateOptionState(audioOptionViewHolder)
            }

            override fun onResume(position: Int, media: Media) {
                audioOptionViewHolder.showPlaying()
            }

            override fun onPlayEnd(position: Int, media: Media) {
                updateOptionState(audioOptionViewHolder)
                onOptionPlayComplete.invoke()
                simplePlayer?.setPlayCallBack(null)
            }

            override fun onError(position: Int, exception: Exception) {
                updateOptionState(audioOptionViewHolder)
                onOptionPlayComplete.invoke()
            }
        })
        // When the fragment is not visible the source is set but not started, so neither the
        // callbacks nor onOptionPlayComplete fire and the option chain stops here.
        if (isVisible) {
            simplePlayer?.prepareDataSource(true)
        }
    }

    /**
     * Puts the option back to idle unless a result is showing; the speaker is enabled only after
     * the whole sequence has played.
     */
    private fun updateOptionState(audioOptionViewHolder: AudioOptionViewHolder) {
        if (!isPlayingResult) {
            audioOptionViewHolder.showNormal()
            audioOptionViewHolder.showSpeakerEnabled(isPlayQuestionComplete)
        }
    }

    /**
     * Plays options recursively: option index slides in, plays, then calls playOptions(index + 1)
     * until the last one. The list must not be empty.
     */
    private fun playOptions(index: Int = 0) {
        val list = optionViewHolderList
        val topy = list[list.size - 1].view.top
        // The slide distance is measured from the last option's top, e.g. last top 600 and this
        // top 200 gives 400, so every option seems to rise from the bottom row.
        list[index].entranceAnim((topy - list[index].view.top).toFloat()) {
            playOption(list[index], index) {
                when {
                    index < list.size - 1 -> playOptions(index + 1)
                    else -> {
                        isPlayQuestionComplete = true
                        simplePlayer?.setPlayCallBack(null)
                        lottieView_question?.isClickable = true
                        list.forEachIndexed { _, audioOptionViewHolder -> audioOptionViewHolder.showSpeakerEnabled(true) }
                        list.getOrNull(0)?.iv_speaker?.let {
                            // If the speaker intro is shown, its dismissal starts the finger hint;
                            // otherwise resetOptionView(true) starts it directly.
                            val isShow = playIntroAnim {
                                introAnim = IntroAnim(context, 1, getAnimLayout())
                                introAnim?.onDismissListener = (object : IntroAnim.OnDismissListener {
                                    override fun onDismiss(isAnchor: Boolean) {
                                        showFingerIntroAnim("playIntroAnim")
                                    }
                                })
                                introAnim?.showAnim(it)
                            }
                            resetOptionView(!isShow)
                        }
                    }
                }
            }
        }
    }

    private fun initOptionView() {
        layout_choice?.removeAllViews()
        optionViewHolderList.clear()
        answerList.forEachIndexed { i, _ ->
            AudioOptionViewHolder(context, layout_choice).apply {
                val isRight = answerList[i] == rightAnswer
                // Letters follow the index; a 27th option or later gets an empty label.
                var text = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getOrNull(i)?.toString().orEmpty()
                // Non-release builds label the correct option for testing.
                if (isRight && !MyApp.isRelease()) text = "right:$text"
                bindData(text)
                view.setOnClickListener {
                    //播放完问题，并且没有在播放答案
                    if (isPlayQuestionComplete && !isPlayingResult) {
                        onItemClick(it, i)
                    }
                }

                // Touch only changes the pressed look; returning false lets the click listener
                // still receive the tap.
                view.setOnTouchListener { _, event ->
                    if (isPlayQuestionComplete && !isPlayingResult) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                showPressing()
                            }
                            MotionEvent.ACTION_CANCEL,
                            MotionEvent.ACTION_UP -> {
                                showPressRelease()
                            }
                        }
                    }

                    return@setOnTouchListener false
                }

                // Playing one option by hand stops the question animation and hint, then restarts
                // the idle countdown when that option finishes.
                setSpeakerOnClickListener { v ->
                    if (lottieView_question?.visibility == View.VISIBLE) {
                        lottieView_question?.stopPlay()
                    }
                    cancelFingerIntroAnim("setSpeakerOnClickListener")
                    showAllNormalSpeaker()
                    playOption(this, i) {
                        showFingerIntroAnim("playOption")
                    }
                }

                optionViewHolderList.add(this)
                // Rows stay invisible until their entrance animation in playOptions.
                view.visibility = View.INVISIBLE
                layout_choice?.addView(view)
            }
        }

        // Called before the question finishes, so isPlayQuestionComplete is false and speakers are
        // set up with both flags false.
        resetOptionView(false, false)
    }

    private fun resetOptionView(showIntroAnim: Boolean, showSpeaker: Boolean = true) {
        isPlayingResult = false
        optionViewHolderList.forEach {
            it.showSpeakerEnabled(isPlayQuestionComplete, showSpeaker)
            it.showNormal()
        }

        if (showIntroAnim) {
            showFingerIntroAnim("resetOptionView")
        }
    }

    private fun showAllNormalSpeaker() {
        optionViewHolderList.forEach {
            it.showSpeakerEnabled(true)
        }
    }

    private fun showPlayingResultState() {
        isPlayingResult = true
        optionViewHolderList.forEach {
            it.showSpeakerEnabled(false, false)
        }
    }

    /**
     * Locks all options and stops playback, then records the answer once before any feedback
     * sound.
     */
    private fun onItemClick(view: View, position: Int) {
        showPlayingResultState()
        cancelFingerIntroAnim("onItemClick")
        simplePlayer?.pause()

        val result = answerList[position] == rightAnswer
        submitAnswer(result)
        answerTimeDec()
        if (result) {
            optionViewHolderList.forEach {
                if (view == it.view) {
                    it.showRight()
                }
            }

            playWarning("sound/right.mp3") {
                // Step 5 lets a resume after suspension still leave the page.
                mNextTaskStep = 5
                exitFragmentNow()
            }

        } else {
            optionViewHolderList.forEach {
                if (view == it.view) {
                    it.showWrong()
                }
            }

            // While tries remain, steps 2 and 3 mark the wrong and try-again sounds; step 0 and a
            // reset with the hint follow. Otherwise the page exits after the wrong sound.
            if (checkAnyAnswerTime()) {
                mNextTaskStep = 2
                playWrongAudio {
                    JLog.i("showFingerIntroAnim", "playWrongAudio")
                    mNextTaskStep = 3
                    playWarning("sound/try_again.mp3") {
                        mNextTaskStep = 0
                        resetOptionView(true)
                    }
                }
            } else {
                playWrongAudio(false) {
                    mNextTaskStep = 5
                    exitFragmentDelay()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelFingerIntroAnim("onDestroyView")
        dismissIntroAnim()
        // Resets the shared player so its callbacks stop reaching this destroyed view.
        simplePlayer?.reset()
    }

    private fun dismissIntroAnim() {
        introAnim?.onDismissListener = null
        introAnim?.dismiss(false)
        introAnim = null
    }

    /**
     * Suspend tears down hints and pauses; resume restarts the player, then continues from
     * mNextTaskStep.
     */
    override fun onLessonSuspendEvent() {
        super.onLessonSuspendEvent()
        if (mProcessSuspend) {
            cancelFingerIntroAnim("onLessonSuspendEvent")
            dismissIntroAnim()
            simplePlayer?.pause()
        } else {
            simplePlayer?.play()

            when (mNextTaskStep) {
                // Steps 2 and 3 do nothing extra, because the feedback sound callbacks already in
                // progress carry the flow onward.
                2 -> {
                }

                3 -> {
                }

                5 -> {
                    exitFragmentDelay()
                }
                7 -> {
                    playQuestion(true)
                }
                12 -> {
                    loadPic()
                }
                else -> {
                    // With no pending step, the idle hint comes back only if the option sequence
                    // has already finished.
                    if (isPlayQuestionComplete) {
                        showFingerIntroAnim("onLessonSuspendEvent")
                    }
                }
            }
        }
    }
}

/*
 * A true-or-false question page that shows the question image, plays the question audio and then
 * takes answers from the true and false buttons. Answers are ignored until the audio has played to
 * the end, and while a result sound is playing. Each answer calls answerTimeDec and submitAnswer.
 * A right answer, or a wrong one once checkAnyAnswerTime fails, ends the page; a wrong one with
 * time left unlocks answering again. mNextTaskStep records what to redo when the lesson resumes
 * after a pause.
 */
package com.telrilio.parent.module.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telrilio.parent.R
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.widget.AnimationImageView

/**
 * 判断题: 看图听题, 回答"对"或"错"; 与题目的 trueOrFalse 一致为答对。可以答 mAnswerTime 次。
 */
class JudgeQuestionFragment : BaseQuestionFragment() {

    /**
     * This flag is set only by the question audio's onComplete and is never reset, so replaying
     * the question does not lock answering again.
     */
    private var isPlayQuestionComplete = false
    private var isPlayingResult = false

    override fun getLayoutId(): Int = R.layout.fragment_judge_question

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getResPathById(mPagePacket.questionImageId)?.let {
            Glide.with(this).load(it).into(view.findViewById<ImageView>(R.id.iv_question))
        }
        view.findViewById<View>(R.id.iv_speaker).setOnClickListener {
            // Replaying the question is refused while a result sound is playing.
            if (!isPlayingResult) playQuestion()
        }
        view.findViewById<View>(R.id.btn_true).setOnClickListener { onAnswer(true) }
        view.findViewById<View>(R.id.btn_false).setOnClickListener { onAnswer(false) }
        dispatchNextState(7) {
            playQuestion()
        }
    }

    private fun playQuestion() {
        val speaker = view?.findViewById<AnimationImageView>(R.id.iv_speaker) ?: return
        speaker.play(Media.fromFile(getResPathById(mPagePacket.questionAudioId) ?: ""), object : PlayCallBackAdapter() {
            override fun onComplete() {
                isPlayQuestionComplete = true
            }
        })
    }

    fun onAnswer(answer: Boolean) {
        // This guard keeps a second tap from being scored while the first answer's sound is still
        // playing.
        if (!isPlayQuestionComplete || isPlayingResult) return
        isPlayingResult = true
        val isAnswerRight = answer == mPagePacket.trueOrFalse
        answerTimeDec()
        submitAnswer(isAnswerRight)
        if (isAnswerRight) {
            playWarning("sound/right.mp3") {
                mNextTaskStep = 5
                exitFragmentNow()
            }
        } else if (checkAnyAnswerTime()) {
            playWrongAudio {
                // Only this branch clears isPlayingResult; the other two branches leave the page
                // locked until it exits.
                isPlayingResult = false
            }
        } else {
            playWrongAudio(false) {
                mNextTaskStep = 5
                exitFragmentDelay()
            }
        }
    }

    override fun onLessonSuspendEvent() {
        super.onLessonSuspendEvent()
        if (mProcessSuspend) {
            SimplePlayer.getInstance(getContext()).pause()
        } else {
            // On resume the player continues, and mNextTaskStep picks what to redo: 7 replays the
            // question and 5 restarts the delayed exit; any other value does nothing more.
            SimplePlayer.getInstance(getContext()).play()
            when (mNextTaskStep) {
                7 -> playQuestion()
                5 -> exitFragmentDelay()
            }
        }
    }
}

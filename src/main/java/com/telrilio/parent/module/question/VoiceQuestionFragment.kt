/*
 * A speaking question page that shows the image and the answer text and plays the question audio.
 * Once that audio has played, the record button starts and stops the shared speech engine on the
 * answer text. A listener is registered with SingEngineManager in onViewCreated and removed in
 * onDestroyView; it mirrors the recording state on the button and passes each result to onScored.
 * onScored shows the score, submits it with the engine's wav path, plays a tone chosen by score
 * band and then leaves the page.
 */
package com.telrilio.parent.module.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telrilio.parent.R
import com.telrilio.parent.module.question.sound.SingEngineLifecycles
import com.telrilio.parent.module.question.sound.SingEngineManager
import com.telrilio.parent.module.question.sound.parseResult4Normal
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.widget.AnimationImageView
import org.json.JSONObject

/**
 * 语音题: 听题后按话筒跟读题目答案(answer), 由评测引擎打分; 分数和录音记入答题结果并上传录音。
 */
class VoiceQuestionFragment : BaseQuestionFragment() {

    private var isPlayQuestionComplete = false
    private var isRecording = false

    /**
     * Registered on the shared engine, so it must be removed when the view goes; the view?. calls
     * make a callback that arrives after that a no-op.
     */
    private val engineListener = object : SingEngineLifecycles.OnSingEngineAdapter() {
        override fun onRecordBegin() {
            isRecording = true
            view?.findViewById<View>(R.id.btn_record)?.isSelected = true
        }

        override fun onRecordStop() {
            isRecording = false
            view?.findViewById<View>(R.id.btn_record)?.isSelected = false
        }

        override fun onResult(jsonObject: JSONObject, evalType: Int?) {
            onScored(jsonObject, evalType)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_voice_question

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is added before the record button can be used, and the removal in
        // onDestroyView balances it.
        SingEngineManager.get().addOnResultListener(engineListener)
        getResPathById(mPagePacket.questionImageId)?.let {
            Glide.with(this).load(it).into(view.findViewById<ImageView>(R.id.iv_question))
        }
        view.findViewById<TextView>(R.id.tv_question_text).text = mPagePacket.answer
        view.findViewById<View>(R.id.iv_speaker).setOnClickListener {
            if (!isRecording) playQuestion()
        }
        view.findViewById<View>(R.id.btn_record).setOnClickListener {
            // Recording stays locked until the question audio has finished once; the same button
            // toggles start and stop, and isRecording is changed only by the engine callbacks, not
            // here.
            if (!isPlayQuestionComplete) return@setOnClickListener
            if (isRecording) {
                SingEngineManager.get().stopRecord()
            } else {
                // The answer text shown on screen is the reference text the engine scores against.
                SingEngineManager.get().startRecord(mPagePacket.answer, 1)
            }
        }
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

    private fun onScored(result: JSONObject, evalType: Int?) {
        // If the parsed score has a fraction, toInt drops it; for example, 79.6 becomes 79 and
        // falls in the 60 band.
        val score = parseResult4Normal(result, evalType).score.toInt()
        view?.findViewById<TextView>(R.id.tv_score)?.apply {
            text = "${score}分"
            visibility = View.VISIBLE
        }
        // The engine's wav of this recording.
        val voicePath = SingEngineManager.get().getWavePath()
        answerTimeDec()
        submitAnswer(score, voicePath)
        // Bands: 80 and up plays record_excellent, 60 to 79 plays record_great, and below 60 plays
        // record_good; for example, 85, 60 and 59 give excellent, great and good.
        val tone = when {
            score >= 80 -> "sound/record_excellent.m4a"
            score >= 60 -> "sound/record_great.m4a"
            else -> "sound/record_good.m4a"
        }
        // Whatever the score, the page exits after the tone; setting mNextTaskStep to 5 lets a
        // resume after a pause restart that exit.
        playWarning(tone) {
            mNextTaskStep = 5
            exitFragmentDelay()
        }
    }

    override fun onLessonSuspendEvent() {
        super.onLessonSuspendEvent()
        if (mProcessSuspend) {
            // A pause cancels any recording in progress; a resume does not restart it and only
            // replays the question (7) or restarts the exit (5).
            SingEngineManager.get().cancel()
            SimplePlayer.getInstance(getContext()).pause()
        } else {
            SimplePlayer.getInstance(getContext()).play()
            when (mNextTaskStep) {
                7 -> playQuestion()
                5 -> exitFragmentDelay()
            }
        }
    }

    override fun onDestroyView() {
        // Removed before super, so the engine stops calling into this fragment once its view is
        // torn down.
        SingEngineManager.get().removeOnResultListener(engineListener)
        super.onDestroyView()
    }
}

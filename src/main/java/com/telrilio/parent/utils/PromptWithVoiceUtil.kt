/*
 * Shows a non-cancelable alert together with an optional voice clip, and reports progress to an
 * OnPromptListener. show builds the dialog only for a non-empty prompt. With no positiveText, a
 * single acknowledge button ends the dialog; otherwise a second button calls onCliclAction. Every
 * button resets the shared SimplePlayer, which stops the voice. The voice then plays, and onBegin
 * fires when playback starts.
 */
package com.telrilio.parent.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.telrilio.parent.R
import com.telrilio.parent.module.question.playWarningAudio
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer

/**
 * 做两件事情
 *
 * 1. 展示弹窗
 * 2. 语音播放
 */
class PromptWithVoiceUtil private constructor(
    private val context: Context,
    private val prompt: String,
    private val voiceAssertName: String?,
    private val positiveText: String?,
    private val promptListener: OnPromptListener?) {

    /**
     * Copies the builder's values at build time, so later builder calls don't change an instance
     * that is already built.
     */
    private constructor(builder: Builder): this(
        builder.context,
        builder.prompt,
        builder.voiceAssertName,
        builder.positiveText,
        builder.promptListener
    )

    fun show() {
        var dialog: AlertDialog? = null
        // An empty prompt shows no dialog, so dialog stays null and only the voice plays.
        if (prompt.isNotEmpty()) {
            if (positiveText.isNullOrEmpty()) {
                dialog = AlertDialog.Builder(context, R.style.BDAlertDialog)
                    .setMessage(prompt)
                    .setCancelable(false)
                    .setMessage(prompt)
                    .setPositiveButton("知道了"
                    ) { _, _ ->
                        SimplePlayer.getInstance(context).reset()
                        promptListener?.onEnd()
                    }
                    .show()
            } else {
                dialog = AlertDialog.Builder(context, R.style.BDAlertDialog)
                    .setMessage(prompt)
                    .setCancelable(false)
                    .setMessage(prompt)
                    .setNegativeButton(
                        "知道了"
                    ) { _, _ ->
                        SimplePlayer.getInstance(context).reset()
                        promptListener?.onEnd()
                    }
                    .setPositiveButton(
                        positiveText
                    ) { _, _ ->
                        SimplePlayer.getInstance(context).reset()
                        promptListener?.onCliclAction()
                    }
                    .show()
            }
            // onPre runs after the dialog is shown and is skipped when there is no dialog.
            promptListener?.onPre()
        }
        if (!voiceAssertName.isNullOrEmpty()) {
            playWarningAudio(voiceAssertName, object : PlayCallBackAdapter() {
                override fun onPlayStart(position: Int, media: Media?) {
                    promptListener?.onBegin()
                }

                override fun onComplete() {
                    // Only the one-button dialog closes itself when the voice ends. With
                    // positiveText the dialog stays until the user picks a button.
                    if (positiveText.isNullOrEmpty()) {
                        dialog?.dismiss()
                        promptListener?.onEnd()
                    }
                }
            })
        }
    }

    /**
     * Fields can be set only through the chainable methods. prompt defaults to empty, which means
     * show displays no dialog unless prompt is called.
     */
    class Builder(var context: Context) {
        var prompt: String = ""
            private set
        var voiceAssertName: String? = null
            private set
        var positiveText: String? = null
            private set
        var promptListener: OnPromptListener? = null
            private set

        fun prompt(prompt: String) = apply {
            this.prompt = prompt
        }

        fun voiceAssertName(voiceAssertName: String) = apply {
            this.voiceAssertName = voiceAssertName
        }

        fun positiveText(positiveText: String) = apply {
            this.positiveText = positiveText
        }

        /**
         * The listener receives dialog button events as well as playback events.
         */
        fun voicePlayListener(voicePlayListener: OnPromptListener) = apply {
            promptListener = voicePlayListener
        }

        fun build() = PromptWithVoiceUtil(this)
    }
}

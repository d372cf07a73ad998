/*
 * Activity base that requests and abandons audio focus for the music stream through one shared
 * listener. While focus is held, loss pauses and regained focus resumes playback through
 * ExoPlayerHelper.
 */
package com.telrilio.parent.module

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.melmemex.app.BaseActivity

open class BaseVideoActivity : BaseActivity() {

    /**
     * 获取 请求音量焦点
     */
    fun requestAudioFocus(): Int {
        Log.d(TAG, "requestAudioFocus")
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Returns the AudioManager result code, such as AUDIOFOCUS_REQUEST_GRANTED; callers must
        // check it themselves.
        return audioManager.requestAudioFocus(
            mAfListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * 释放音量焦点
     */
    fun releaseAudioFocus(): Int {
        Log.d(TAG, "releaseAudioFocus")
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        Log.v(TAG, "releaseAudioFocus by ")
        // Uses the same listener instance as the request, which is how AudioManager matches the
        // abandon to the earlier request.
        return audioManager.abandonAudioFocus(mAfListener)
    }

    /**
     * Declared after the methods but created at construction, so it exists before either focus
     * method can run.
     */
    private val mAfListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            Log.d(TAG, "onAudioFocusChange = $focusChange")
            when (focusChange) {
                // Ducking is only logged; nothing here lowers the volume, so playback continues.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                    Log.d(
                        TAG,
                        "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
                    )
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                    ExoPlayerHelper.pause()
                }
                AudioManager.AUDIOFOCUS_GAIN ->
                    ExoPlayerHelper.play()
            }
        }
}

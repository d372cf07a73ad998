/*
 * Keeps one app-wide object that requests and abandons media audio focus and passes each focus
 * change to a single listener. On API 26 and up it builds an AudioFocusRequest and keeps it,
 * because abandoning focus needs that same request. Older versions use the deprecated stream-based
 * calls, with this object as the listener.
 */
package com.telrilio.parent.music

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * 音频焦点: 申请、释放, 焦点变化(AudioManager.AUDIOFOCUS_*)交给监听。
 */
class AudioFocusManager private constructor(context: Context) : AudioManager.OnAudioFocusChangeListener {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var listener: ((Int) -> Unit)? = null
    /**
     * Set only by requestFocus on API 26 and up. While it is null, releaseAudioFocus does nothing
     * there.
     */
    private var focusRequest: AudioFocusRequest? = null

    fun setOnAudioFocusChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun requestFocus(): Boolean {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setOnAudioFocusChangeListener(this)
                .build()
            focusRequest = request
            audioManager.requestAudioFocus(request)
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
        // Any result other than GRANTED, such as FAILED, returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        listener?.invoke(focusChange)
    }

    companion object {
        private var instance: AudioFocusManager? = null

        @JvmStatic
        fun get(context: Context?): AudioFocusManager? {
            if (context == null) return null
            // Uses the application context, so the singleton holds no Activity. Later calls return
            // the first instance, whatever context they pass.
            return instance ?: AudioFocusManager(context.applicationContext).also { instance = it }
        }
    }
}

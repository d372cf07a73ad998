/*
 * Shows a fixed background image that spins through AlbumRotateAnimation; play starts or resumes
 * the spin and pause holds it at its current angle.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.telrilio.parent.R

/**
 * 音频动画View
 */
class AudioAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    private var mRotateAnimation: AlbumRotateAnimation? = null

    init {
        setBackgroundResource(R.drawable.ic_audio_anim)
        mRotateAnimation = AlbumRotateAnimation(this)
    }

    /**
     * Calling this while already spinning has no effect.
     */
    fun play(){
        mRotateAnimation?.start()
    }

    fun pause(){
        mRotateAnimation?.pause()
    }


}

/*
 * Shows a speaker image that swaps drawables while touched and shows a playing drawable, with its
 * animation, while audio plays. play gives the media list to the player from
 * SimplePlayer.getInstance and installs a callback. That callback updates this view's playing flag
 * and image before passing start, end, completion and error events on to the caller's callback. It
 * then asks the player to prepare. stopPlay resets the view to its normal image, and it stops the
 * player too when asked.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.telrilio.parent.R
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.SimplePlayer
import com.melmemex.utils.ViewUtils

/**
 * 一个扬声器播放动画的图片
 */
class AnimationImageView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private val TAG = "AnimationImageView"
    var normalDrawable: Drawable? = null
    var pressedDrawable: Drawable? = null
    // Shown from the moment play is called; its animation is started and stopped through
    // ViewUtils.getAnimationDrawable on this view, and nothing happens when that returns null.
    private var playingDrawable: Drawable? = null

    // Becomes true only when the player reports a start or a resume, not when play is called, and
    // turns false in stopPlay.
    var isPlaying = false

    init {
        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageView)
        normalDrawable = typeArr.getDrawable(R.styleable.AnimationImageView_background_normal)
        pressedDrawable = typeArr.getDrawable(R.styleable.AnimationImageView_background_pressed)
        playingDrawable = typeArr.getDrawable(R.styleable.AnimationImageView_background_playing)
        // A view with no pressed attribute keeps its normal image while touched instead of showing
        // nothing.
        if (pressedDrawable == null) {
            pressedDrawable = normalDrawable
        }
        typeArr.recycle()
        setImageDrawable(normalDrawable)
        // Every branch returns false, so the event still reaches the view's own touch and click
        // handling; the listener only swaps images.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    setImageDrawable(pressedDrawable)
                    false
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    setImageDrawable(normalDrawable)
                    false
                }

                else -> {

                    false
                }
            }
        }
    }

    fun play(media: Media, playCallBack: PlayCallBack? = null) {
        play(arrayListOf(media), playCallBack)
    }

    fun play(audioList: List<Media>, playCallBack: PlayCallBack? = null) {
        // The playing image and its animation appear at once, before the player reports
        // onPlayStart.
        setImageDrawable(playingDrawable)
        ViewUtils.getAnimationDrawable(this)?.start()
        SimplePlayer.getInstance(context).setDataSource(audioList)
        SimplePlayer.getInstance(context).setPlayCallBack(object : PlayCallBack {
            override fun onComplete() {
                Log.d(TAG, "onComplete")
                // Passes false because playback has already finished, so only the view is reset.
                stopPlay(false)
                playCallBack?.onComplete()
            }

            override fun onPlayStart(position: Int, media: Media) {
                Log.d(TAG, "onPlayStart")
                isPlaying = true
                playCallBack?.onPlayStart(position, media)
            }

            override fun onPlayEnd(position: Int, media: Media) {
                Log.d(TAG, "onPlayEnd")
                playCallBack?.onPlayEnd(position, media)

            }

            override fun onError(position: Int, exception: Exception) {
                Log.d(TAG, "onError")
                stopPlay(false)
                playCallBack?.onError(position, exception)
            }

            // Pause and resume only change this view; neither event is passed on to playCallBack.
            override fun onPause(position: Int, media: Media) {
                Log.d(TAG, "onPause")
                stopPlay(false)
            }

            override fun onResume(position: Int, media: Media) {
                Log.d(TAG, "onResume")
                setImageDrawable(playingDrawable)
                isPlaying = true
                ViewUtils.getAnimationDrawable(this@AnimationImageView)?.start()
            }

        })
        // Called only after the data source and callback are set, so events from preparing reach
        // the callback above.
        SimplePlayer.getInstance(context).prepareDataSource(true)
    }

    // With the default false this only resets the image, animation and flag; true also stops the
    // player.
    fun stopPlay(includeStopPlayer: Boolean = false) {
        isPlaying = false
        ViewUtils.getAnimationDrawable(this)?.stop()
        setImageDrawable(normalDrawable)
        if (includeStopPlayer) {
            SimplePlayer.getInstance(context).stop(false)
        }
    }

}

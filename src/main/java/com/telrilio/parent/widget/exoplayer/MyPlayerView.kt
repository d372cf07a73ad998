/*
 * Extends the ExoPlayer PlayerView with a fullscreen mode that moves the view itself between its
 * original parent and the activity's decor view. showFullScreen records the parent and the child
 * index, detaches the view and adds it to the decor view at full size in sensor landscape.
 * showNormalScreen removes it from the decor view and puts it back at that index, with the layout
 * params saved by init, in portrait. mIsFullscreen tracks the mode, and each switch notifies the
 * optional VideoScreenChangeListener, which must be set before init to receive init's first
 * notification.
 */
package com.telrilio.parent.widget.exoplayer

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import com.telrilio.parent.R
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.switchVisible
import com.melmemex.utils.SystemUIUtils

class MyPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {
    var mIsFullscreen = false
    private var mLayoutContainer: ViewGroup? = null
    /**
     * Stays -1 until showFullScreen finds the view in its parent, and it is read only when the
     * view is reattached.
     */
    private var mLayoutContainerIndex: Int = -1
    private var mVideoContainerLayoutParams: ViewGroup.LayoutParams? = null
    private var mVideoScreenChangeListener: VideoScreenChangeListener? = null
    /**
     * Captures layoutParams before any reparenting, because fullscreen replaces them with
     * MATCH_PARENT params; the listener hears the starting mode before the layout switch runs.
     */
    fun init(isFullscreen: Boolean = false, activity: Activity) {
        mIsFullscreen = isFullscreen
        mVideoScreenChangeListener?.onVideoScreenChanged(isFullscreen)
        mVideoContainerLayoutParams = layoutParams
        if (mIsFullscreen) {
            showFullScreen(activity)
        } else {
            showNormalScreen(activity)
        }
        findViewById<View>(R.id.iv_fullscreen).setOnClickListener(OnClickListener { showFullScreen(activity) })
        findViewById<View>(R.id.iv_exo_video_back).setOnClickListener(OnClickListener {
            onBackPressed(activity)
        })
    }

    open fun showNormalScreen(activity: Activity) {
        val dv = activity.window.decorView as ViewGroup
        dv.removeView(MyPlayerView@ this)
        val ivFullScreen = findViewById<View>(R.id.iv_fullscreen)
        ivFullScreen.switchVisible(true)
        val tvTitle = findViewById<View>(com.telrilio.parent.myx.R.id.tv_exo_video_title)
        tvTitle.switchVisible(false)
        // Reattaches only when a container was recorded and the view is not already in it, so
        // normal mode on the first init leaves the view where it is.
        if (mLayoutContainer != null && mLayoutContainer!!.indexOfChild(MyPlayerView@this) == -1) {
            mLayoutContainer!!.addView(MyPlayerView@ this, mLayoutContainerIndex, mVideoContainerLayoutParams)
        }
        SystemUIUtils.setLayoutFullScreen(activity)
        StatusBarCompat.setStatusBarDarkMode(activity, false)
        StatusBarCompat.setStatusBarColor(activity, Color.TRANSPARENT)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mIsFullscreen = false
        mVideoScreenChangeListener?.onVideoScreenChanged(false)
    }

    open fun showFullScreen(activity: Activity) {
        // The cast throws if the view has no parent, so this must be called while the view is
        // attached.
        mLayoutContainer = parent as ViewGroup
        val ivFullScreen = findViewById<View>(R.id.iv_fullscreen)
        ivFullScreen.switchVisible(false)
        val tvTitle = findViewById<View>(com.telrilio.parent.myx.R.id.tv_exo_video_title)
        tvTitle.switchVisible(true)
        if (mLayoutContainer != null && mLayoutContainer!!.indexOfChild(MyPlayerView@this) != -1) {
            mLayoutContainerIndex = mLayoutContainer!!.indexOfChild(MyPlayerView@this)
            mLayoutContainer!!.removeView(MyPlayerView@ this)
        }
        SystemUIUtils.hideStateBar(activity)
        val dv = activity.window.decorView as ViewGroup
        dv.addView(
            MyPlayerView@ this, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        mIsFullscreen = true
        mVideoScreenChangeListener?.onVideoScreenChanged(true)
    }

    /**
     * Back in fullscreen only leaves fullscreen; otherwise the press is passed to the activity.
     */
    fun onBackPressed(activity: Activity) {
        if (mIsFullscreen) {
            showNormalScreen(activity)
        } else {
            activity.onBackPressed()
        }
    }

    fun setOnVideoScreenChangeListener(videoScreenChangeListener: VideoScreenChangeListener) {
        mVideoScreenChangeListener = videoScreenChangeListener
    }

    interface VideoScreenChangeListener {
        fun onVideoScreenChanged(isFullscreen: Boolean)
    }
}

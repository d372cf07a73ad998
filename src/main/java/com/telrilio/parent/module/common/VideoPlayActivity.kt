/*
 * Plays one video full screen through the shared ExoPlayerHelper, with a top bar that follows the
 * player controller's visibility. start passes the title and URL as extras. onCreate attaches the
 * player view, loads the URL only when audio focus is granted, and releases focus when playback
 * ends or fails. onPause pauses the player, and both the back button and onDestroy release it.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.telrilio.parent.R
import com.telrilio.parent.module.BaseVideoActivity
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.melmemex.utils.SystemUIUtils

/**
 * 视频播放界面
 */
class VideoPlayActivity : BaseVideoActivity() {

    companion object {
        /**
         * The keys "video_title" and "video_url" must match the ones read in onCreate; null title
         * or URL values are still put into the intent.
         */
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("video_title", title)
            intent.putExtra("video_url", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        // The view is attached before the video is loaded and before exoPlayer is read for the
        // listener below.
        ExoPlayerHelper.attachPlayer(findViewById<PlayerView>(R.id.playerView))
        // The top bar with the title and back button is shown while the controls are visible and
        // set to GONE otherwise.
        findViewById<PlayerView>(R.id.playerView).setControllerVisibilityListener(PlayerControlView.VisibilityListener {
            if (it == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
            }
        })
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("video_title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            ExoPlayerHelper.release()
            finish()
        }

        // Without granted focus, no video is loaded. When focus is granted, a missing "video_url"
        // extra throws a NullPointerException because of the !! operator.
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestAudioFocus()) {
            ExoPlayerHelper.loadVideo(intent.getStringExtra("video_url")!!)
        }
        // If exoPlayer is null, no listener is added. Focus is released only when playback ends or
        // an error occurs, not on pause.
        ExoPlayerHelper.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (Player.STATE_ENDED == playbackState) {
                    releaseAudioFocus()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                releaseAudioFocus()
            }
        })
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The status bar is hidden again on every window focus change, whether focus is gained or
        // lost.
        SystemUIUtils.hideStateBar(this)
    }

    override fun onPause() {
        super.onPause()
        ExoPlayerHelper.pause()
    }

    /**
     * Focus and the player are released here, so they are freed even when the activity closes
     * without the back button.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseAudioFocus()
        ExoPlayerHelper.release()
    }

    override fun isFullScreenTheme(): Boolean {
        return true
    }
}

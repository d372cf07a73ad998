/*
 * Keeps one process-wide ExoPlayer that player views attach to, and loads progressive media
 * through a shared on-disk LRU cache. attachPlayer must run with needInitializer true before
 * loadVideo, because every control is a no-op while the player is null. loadVideo resets the
 * player, sets repeat mode and speed, and installs a single listener. That listener applies
 * deferred speeds at STATE_READY and reports STATE_ENDED. release drops the player, so the next
 * attach builds a new one.
 */
package com.telrilio.parent.module.media.exovideoplayer

import android.util.Log
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File

object ExoPlayerHelper {
    val TAG = "ExoPlayerHelper"
    private var player: ExoPlayer? = null

    init{
        Log.d(TAG, "ExoPlayerHelper init")
    }

    fun attachPlayer(playerView: PlayerView?, needInitializer: Boolean = true) {
        Log.v(TAG, "setupVideo playerView=$playerView player==null=${player == null} player?.isPlaying=${player?.isPlaying}")
        playerView?.let {
            if (needInitializer) {
                // Reuses an existing player; the application context keeps this singleton from
                // holding the view's activity.
                player = player ?: SimpleExoPlayer.Builder(it.context.applicationContext).build()
            } else {
                Log.d(TAG, "player?.isPlaying=${player?.isPlaying}")
                // With needInitializer false no player is built; a playing one is stopped and
                // reset, and the view receives the current player, possibly null.
                if (player?.isPlaying == true) {
                    player?.stop(true)
                }
            }
            it.player = player
        }
    }

    /**
     * Target speed; the listener overwrites it on every playback-parameter change, so a speed set
     * after loading is not reverted at STATE_READY.
     */
    private var mLastSpeed = 1f
    private var mListener: Player.EventListener? = null
    fun loadVideo(videoPath: String, playImmediately: Boolean = true, lastSpeed: Float = 1f, lastPositionMs: Long = 0, needLoop: Boolean? = false, onPlayComplete: () -> Unit = {}) {
        // stop(true) resets the player and clears the previous source before the new position and
        // settings apply.
        player?.stop(true)
        player?.seekTo(0, lastPositionMs)
        if (needLoop == true) {
            player?.repeatMode = Player.REPEAT_MODE_ONE
        } else {
            player?.repeatMode = Player.REPEAT_MODE_OFF
        }
        player?.playWhenReady = playImmediately
        // Speeds up to 1.5 apply at once unless already current. For 2.0 the player starts at 1.0
        // with mLastSpeed 2.0, and the listener sets 2.0 once STATE_READY arrives with
        // playWhenReady true.
        if (lastSpeed <= 1.5) {
            speed.let {
                if (lastSpeed != it) {
                    player?.playbackParameters = PlaybackParameters(lastSpeed)
                } else {
                    Log.d("WQF2", "loadVideo: 倍速相同")
                }
            }
        } else {
            // Higher speeds are applied once the player reports STATE_READY
            Log.d("WQF2", "loadVideo: 延迟倍速")
            player?.playbackParameters = PlaybackParameters(1f)
        }
        mLastSpeed = lastSpeed
        // resetPosition is true only for lastPositionMs <= 0, so a saved position from the seekTo
        // above survives the new source.
        player?.setMediaSource(loadMediaSource(videoPath), lastPositionMs <= 0)
        player?.prepare()
        Log.v(TAG, "loadAndPlayVideo videoPath=$videoPath lastPositionMs=$lastPositionMs")
        // Removing the previous listener keeps exactly one attached, so onPlayComplete from
        // earlier loads no longer fires.
        mListener?.let { player?.removeListener(it) }
        mListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        Log.d("WQF2", "STATE_READY inner playWhenReady=$playWhenReady")
                        // A load that starts paused keeps 1.0 until a state change reports READY
                        // with playWhenReady true.
                        if (playWhenReady && mLastSpeed != speed) {
                            Log.d("WQF2", "倍速修正: mLastSpeed=$mLastSpeed getSpeed()=${speed}")
                            player?.playbackParameters = PlaybackParameters(mLastSpeed)
                        }
                    }
                    Player.STATE_ENDED -> {
                        onPlayComplete()
                    }
                }
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                super.onPlaybackParametersChanged(playbackParameters)
                mLastSpeed = playbackParameters.speed
            }
        }
        mListener?.let { player?.addListener(it) }
    }

    /**
     * 加载递进式媒体源
     *
     * @param videoPath 资源地址
     * @param userAgent user-agent
     * @return 递进式媒体源
     */
    private fun loadMediaSource(
        videoPath: String,
        userAgent: String = "goodCourse"
    ): MediaSource {
        // Reads go through the shared cache first and fall back to the default data source with
        // the given user agent; fetched data is written into the cache.
        return ProgressiveMediaSource.Factory(
            //读写缓存
            CacheDataSourceFactory(
                VideoCache.getSimpleCache(),
                //默认数据源
                DefaultDataSourceFactory(
                    Utils.getApp(),
                    Util.getUserAgent(Utils.getApp(), userAgent)
                )
            )
        ).createMediaSource(MediaItem.fromUri(videoPath))
    }

    val currentPosition: Long
        get() = player?.currentPosition ?: 0

    /**
     * Returns 0 without a player; ExoPlayer itself reports C.TIME_UNSET while the duration is
     * unknown.
     */
    val duration: Long
        get() = player?.duration ?: 0

    val speed: Float
        get() = player?.playbackParameters?.speed ?: 1f

    fun pause() {
        Log.d(TAG, "pause player?.isPlaying=${player?.isPlaying}")
        // Pauses only when actually playing, so a buffering player keeps playWhenReady true.
        if (player?.isPlaying == true) {
            player?.playWhenReady = false
        }
    }

    val isPlaying: Boolean
        get() {
            return player?.isPlaying ?: false
        }

    fun play() {
        player?.playWhenReady = true
    }

    fun toggle() {
        // Flips playWhenReady, treating an unknown value as false.
        player?.playWhenReady = player?.playWhenReady != true
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    val exoPlayer: Player?
        get() {
            return player
        }

    fun release() {
        // Clearing the reference lets attachPlayer build a fresh player; the cache and mListener
        // are kept.
        if (player != null) {
            player?.release()
            player = null
        }
    }

    object VideoCache {
        /**
         * Created lazily on the first getSimpleCache call in the external app cache folder
         * "video_cache". It evicts least recently used data above 512 * 1024 * 1024 = 536,870,912
         * bytes. SimpleCache allows one instance per folder, so this one is reused.
         */
        var mSimpleCache: SimpleCache? = null

        fun getSimpleCache(): SimpleCache {
            if (mSimpleCache == null) {
                mSimpleCache = SimpleCache(
                    File(
                        PathUtils.getExternalAppCachePath(),
                        "video_cache"
                    ), LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L)
                )
            }
            return mSimpleCache!!
        }
    }
}

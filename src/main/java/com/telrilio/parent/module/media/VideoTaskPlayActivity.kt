/*
 * Full-screen player that runs a list of course videos one after another through the shared
 * ExoPlayerHelper. It can resume from a saved breakpoint when that breakpoint belongs to the
 * starting entry. A main-thread handler refreshes the position, duration and seek bar once a
 * second. When a video ends or fails, nextVideo posts a finish event, wraps the index around and
 * loads the next entry; an ended video is also reported as watched. Watched seconds build up in
 * mDuration, with mPosition4Begin marking where the current video started counting, and both feed
 * the study-time submission on back press and on instance-state save.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.telrilio.parent.R
import com.telrilio.parent.event.StudyTimeUpdateEvent
import com.telrilio.parent.event.VideoFinishEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.BaseVideoActivity
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.telrilio.parent.module.study.LessonType
import com.telrilio.parent.module.study.model.StudyModel
import com.telrilio.parent.utils.TimeUtil
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.widget.InvalidSeekBar
import com.melmemex.OnItemClickListener
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.SystemUIUtils
import com.melmemex.widget.LoadMoreRecycler

import me.jessyan.autosize.internal.CancelAdapt

import org.greenrobot.eventbus.EventBus

/**
 * Implements the AutoSize CancelAdapt marker, so this screen is left out of the library's density
 * adaptation.
 */
class VideoTaskPlayActivity : BaseVideoActivity(), CancelAdapt {

    override fun isFullScreenTheme(): Boolean {
        return true
    }

    /**
     * The finish event carries the entry that just ended and the one now current. With 3 entries
     * at index 2, the index goes to 3, then back to 0.
     */
    fun nextVideo() {
        val video = mResourceVideoEntities?.get(mCurIndex)
        mCurIndex++
        if (mCurIndex == mResourceVideoEntities?.size) {
            mCurIndex = 0
        }
        EventBus.getDefault().post(VideoFinishEvent(video!!, mResourceVideoEntities!![mCurIndex]!!))
        // A new source loads only when requestAudioFocus returns 1. Otherwise the index, list
        // highlight and title still advance while the player keeps its old media.
        if (1 == requestAudioFocus()) {
            val mediaSource = mResourceVideoEntities?.get(mCurIndex)?.videoUrl ?: ""
            ExoPlayerHelper.loadVideo(mediaSource)
        }
        // Matches by uniqueId, not by index, so the count goes to the first entry with that id
        // even when ids repeat.
        mResourceVideoEntities?.firstOrNull {
            it.uniqueId == video!!.uniqueId
        }?.apply {
            watchedCount += 1
        }!!
        mVideoListAdapter?.updateCurVide(mCurIndex)
        findViewById<TextView>(R.id.tv_title).text = mResourceVideoEntities?.get(mCurIndex)?.courseMaterialName
    }


    companion object {
        /**
         * onCreate reads the list back with getParcelableArrayListExtra, so the entries travel as
         * Parcelables. The default index 0 starts at the first video.
         */
        fun start(context: Context, instStudentCourseId: Int, resourceVideoEntities: ArrayList<ResourceVideoEntity>, index: Int = 0) {
            context.startActivity(Intent(context, VideoTaskPlayActivity::class.java).apply {
                putExtra("student_course_id", instStudentCourseId)
                putExtra("mediaContent", resourceVideoEntities)
                putExtra("studyIndex", index)
            })
        }
    }

    var mInstStudentCourseId: Int = 0

    var mCurIndex = 0

    /**
     * Playback position in ms from which the current video's watch time is counted. It is set to
     * the breakpoint on resume, reset to 0 when the video changes, and moved to the current
     * position after a state save.
     */
    var mPosition4Begin = 0L

    /**
     * Whole seconds watched by videos that ran to the end or were left for another entry; the
     * current video's partial time is added only when study time is submitted.
     */
    var mDuration = 0

    var mResourceVideoEntities: List<ResourceVideoEntity>? = null
    var mVideoListAdapter: VideoListAdapter? = null

    var mHandler: Handler? = null

    /**
     * Re-posts itself every 1000 ms until onDestroy clears the handler. Progress is a 0–100
     * percentage: 30,000 ms of 120,000 ms gives 25.
     */
    var mProgressRunnable: Runnable = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.tv_position).text = TimeUtil.milliSecondToTime(ExoPlayerHelper.currentPosition)
            findViewById<TextView>(R.id.tv_duration).text = TimeUtil.milliSecondToTime(ExoPlayerHelper.duration)
            // A zero duration would divide by zero, so the bar stays at 0 until a length is known.
            if (ExoPlayerHelper.duration.toInt() != 0) {
                findViewById<InvalidSeekBar>(R.id.exo_seekbar).progress = (ExoPlayerHelper.currentPosition * 100 / ExoPlayerHelper.duration).toInt()
            } else {
                findViewById<InvalidSeekBar>(R.id.exo_seekbar).progress = 0
            }
            mHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * Reads the extras, then builds the list with a header showing the entry count. It then starts
     * the ticker, attaches the player view and picks the start position. Finally it wires the
     * controls and the end/error listener that drives playback through the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUIUtils.hideStateBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_task_play)
        mInstStudentCourseId = intent.getIntExtra("student_course_id", mInstStudentCourseId)
        mResourceVideoEntities = intent.getParcelableArrayListExtra<ResourceVideoEntity>("mediaContent")
        mCurIndex = intent.getIntExtra("studyIndex", mCurIndex)
        // getOrNull gives the adapter null instead of throwing when the start index is outside the
        // list.
        mVideoListAdapter = VideoListAdapter(mResourceVideoEntities, mResourceVideoEntities?.getOrNull(mCurIndex))
        findViewById<LoadMoreRecycler>(R.id.recyclerView).addItemDecoration(SimpleDivider(ConvertUtils.dp2px(18.0f), false, true))
        mVideoListAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, itemView: View, position: Int) {
                // Tapping the row already playing does nothing, so it neither restarts the video
                // nor credits time.
                if (position != mCurIndex) {
                    mVideoListAdapter?.updateCurVide(position)
                    selectVideo(position)
                }
            }
        })
        findViewById<LoadMoreRecycler>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        val headView = LayoutInflater.from(this).inflate(R.layout.header_video_list, findViewById<LoadMoreRecycler>(R.id.recyclerView), false)
        headView.findViewById<TextView>(R.id.tv_list_num).text = getString(R.string.str_video_num, mResourceVideoEntities?.size ?: 0)
        mVideoListAdapter?.setHeadView(headView)
        findViewById<LoadMoreRecycler>(R.id.recyclerView).adapter = mVideoListAdapter


        mHandler = Handler(Looper.getMainLooper())
        mHandler?.post(mProgressRunnable)
        ExoPlayerHelper.attachPlayer(findViewById(R.id.playerView))
        val breakpoint = getVideoPosition()
        if (mResourceVideoEntities != null) {
            // Keeps the first index whose uniqueId equals the breakpoint's mediaId. It stays -1
            // when the breakpoint is null or matches no entry.
            var index = -1
            mResourceVideoEntities?.forEachIndexed { i, s ->
                if (index == -1 && s.uniqueId == breakpoint?.mediaId) {
                    index = i
                }
            }
            if (1 == requestAudioFocus()) {
                if (index > -1) {
                    // Resumes only when the saved video is the one asked to start. With a
                    // breakpoint on entry 2 and a start index of 0, entry 0 plays from the
                    // beginning. Setting mPosition4Begin keeps time before the resume point out of
                    // the count.
                    if (mCurIndex == index) { // hit
                        val mediaSource = mResourceVideoEntities?.get(mCurIndex)?.videoUrl ?: ""
                        ExoPlayerHelper.loadVideo(mediaSource, lastPositionMs = breakpoint?.position ?: 0)
                        mPosition4Begin = breakpoint?.position ?: 0
                    } else {// not hit
                        val mediaSource = mResourceVideoEntities?.get(mCurIndex)?.videoUrl ?: ""
                        ExoPlayerHelper.loadVideo(mediaSource)
                    }
                } else {
                    val mediaSource = mResourceVideoEntities?.get(mCurIndex)?.videoUrl ?: ""
                    ExoPlayerHelper.loadVideo(mediaSource)
                }
            }
        }
        // 添加切换播放暂停按钮事件
        findViewById<ImageView>(R.id.iv_toggle).setOnClickListener {
            ExoPlayerHelper.toggle()
        }
        // If the controller appears while the list is open, the list closes and the controller is
        // hidden again, so that tap only dismisses the list. Otherwise the top and bottom bars
        // follow the controller's visibility.
        findViewById<PlayerView>(R.id.playerView).setControllerVisibilityListener {
            if (it == View.VISIBLE) {
                if (findViewById<LoadMoreRecycler>(R.id.recyclerView).visibility == View.VISIBLE) {
                    findViewById<LoadMoreRecycler>(R.id.recyclerView).visibility = View.GONE
                    findViewById<PlayerView>(R.id.playerView).hideController()
                } else {
                    findViewById<LinearLayout>(R.id.layout_top).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.INVISIBLE
            }

        }
        // Hiding the controller first makes the listener above set the bars invisible before the
        // list is shown.
        findViewById<ImageView>(R.id.iv_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<PlayerView>(R.id.playerView).hideController()
                findViewById<LoadMoreRecycler>(R.id.recyclerView).visibility = View.VISIBLE
            }
        })

        findViewById<TextView>(R.id.tv_title).text = mResourceVideoEntities?.get(mCurIndex)?.courseMaterialName

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        ExoPlayerHelper.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        if (playWhenReady) {
                            // 显示播放按钮
                            findViewById<ImageView>(R.id.iv_toggle).setImageResource(R.drawable.ic_video_play)
                        } else {
                            // 显示暂停按钮
                            findViewById<ImageView>(R.id.iv_toggle).setImageResource(R.drawable.ic_video_pause)
                        }
                    }
                    // Releases focus and fills the seek bar before reporting the video watched.
                    // Seconds from the begin point to the full length are added: a 90,000 ms video
                    // started at 30,000 adds 60. This sum is taken before nextVideo loads another
                    // source.
                    Player.STATE_ENDED -> {
                        LogUtil.d("单个视频观看结束 ${mResourceVideoEntities?.get(mCurIndex)?.courseMaterialName} courseMaterialId=${mResourceVideoEntities?.get(mCurIndex)?.courseMaterialId ?: 0}")
                        releaseAudioFocus()
                        // submit video finished
                        findViewById<InvalidSeekBar>(R.id.exo_seekbar).progress = findViewById<InvalidSeekBar>(R.id.exo_seekbar).max
                        submitVideoFinished(mResourceVideoEntities?.get(mCurIndex)?.courseLessonId ?: 0, mResourceVideoEntities?.get(mCurIndex)?.formalLessonType
                                ?: LessonType.FORMAL.value, mResourceVideoEntities?.get(mCurIndex)?.courseMaterialId
                                ?: 0)
                        mDuration += ((ExoPlayerHelper.duration - mPosition4Begin) / 1000).toInt()
                        mPosition4Begin = 0
                        nextVideo()
                    }
                }
            }

            // A failed video adds no time and is not reported. Playback just moves on, with the
            // new entry counting from 0.
            override fun onPlayerError(error: ExoPlaybackException) {
                releaseAudioFocus()
                // 播放失败，更新状态
                mPosition4Begin = 0
                nextVideo()
            }
        })
    }

    /**
     * Credits the outgoing video from its begin point with integer division, so 45,900 ms becomes
     * 45 s. Unlike nextVideo, it posts no finish event and leaves watchedCount alone. The caller
     * updates the adapter highlight.
     */
    private fun selectVideo(position: Int) {
        mDuration += ((ExoPlayerHelper.currentPosition - mPosition4Begin) / 1000).toInt()
        mPosition4Begin = 0
        mCurIndex = position
        if (1 == requestAudioFocus()) {
            val mediaSource = mResourceVideoEntities?.get(mCurIndex)?.videoUrl ?: ""
            ExoPlayerHelper.loadVideo(mediaSource)
        }

        findViewById<TextView>(R.id.tv_title).text = mResourceVideoEntities?.get(mCurIndex)?.courseMaterialName
    }


    /**
     * Hides the status bar again on every focus change, whether focus is gained or lost.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        SystemUIUtils.hideStateBar(this)
    }

    /**
     * Fire-and-forget: the result is only logged. A failed submission is not retried and does not
     * hold back the move to the next video.
     */
    fun submitVideoFinished(courseLessonId: Int, formalLessonType: String, courseMaterialId: Int) {
        StudyModel.submitVideoWatched(mInstStudentCourseId, courseLessonId, formalLessonType, courseMaterialId).subscribe(object : BaseSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                LogUtil.d("单个视频观看结束提交成功=${t} courseMaterialId=${courseMaterialId}")
            }

            override fun onFail(e: Throwable?) {
                super.onFail(e)
                LogUtil.d("单个视频观看结束提交失败=${e?.message}")
            }

        })
    }


    override fun onBackPressed() {
        // Sends the accumulated seconds plus what was watched of the current video since its start
        // position.
        submitStudyTime(mInstStudentCourseId, mResourceVideoEntities?.get(mCurIndex)?.courseLessonId
                ?: 0,
                mResourceVideoEntities?.get(mCurIndex)?.formalLessonType ?: LessonType.FORMAL.value,
                mResourceVideoEntities?.get(mCurIndex)?.courseMaterialId, mDuration + ((ExoPlayerHelper.currentPosition - mPosition4Begin) / 1000).toInt())

        val videoUniqueId = mResourceVideoEntities?.get(mCurIndex)?.uniqueId ?: ""

        // Saves the current video's position, which onCreate later matches by uniqueId to resume
        // playback.
        saveVideoPosition(videoUniqueId, ExoPlayerHelper.currentPosition)
        ExoPlayerHelper.release()
        releaseAudioFocus()
        // Closes with finish() instead of calling super.onBackPressed, after the player and audio
        // focus have been released.
        EventBus.getDefault().post(StudyTimeUpdateEvent(true))
        finish()
    }

    /**
     * Submits the same total as a back press, then restarts the count from the current position.
     * At 50,000 ms with 20 s already stored, it sends 70. A later back press at 80,000 ms then
     * sends 0 + 30.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        submitStudyTime(mInstStudentCourseId, mResourceVideoEntities?.get(mCurIndex)?.courseLessonId
                ?: 0,
                mResourceVideoEntities?.get(mCurIndex)?.formalLessonType ?: LessonType.FORMAL.value,
                mResourceVideoEntities?.get(mCurIndex)?.courseMaterialId, mDuration + ((ExoPlayerHelper.currentPosition - mPosition4Begin) / 1000).toInt())

        val videoUniqueId = mResourceVideoEntities?.get(mCurIndex)?.uniqueId ?: ""

        saveVideoPosition(videoUniqueId, ExoPlayerHelper.currentPosition)
        // What was just sent is not sent again on the way out.
        mDuration = 0
        mPosition4Begin = ExoPlayerHelper.currentPosition
        // Pauses because the activity may be going to the background once its state is saved.
        ExoPlayerHelper.pause()
    }


    /**
     * The player and audio focus may already be released by onBackPressed; both are released again
     * here for other exits.
     */
    override fun onDestroy() {
        super.onDestroy()
        ExoPlayerHelper.release()
        releaseAudioFocus()
        // A null token removes every pending callback, which ends the ticker's self-reposting.
        mHandler?.removeCallbacksAndMessages(null)
    }


}

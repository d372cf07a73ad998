/*
 * Plays a list of lesson audio through the shared PlayManager, counts listening time and reports
 * it to the server. setupData builds the playlist, chooses the starting track from the task id or
 * a cached position, and then starts or prepares playback. onProgress counts one second each time
 * the whole-second position changes, starts any class recording due at that second on
 * SimplePlayer, and marks the task finished once the target time is passed. onPlayStateChanged
 * starts a 30-second upload timer on state 4 and submits then stops it on state 5. mDurationToday
 * is the displayed total, while mDurationPeriod holds seconds the server has not yet confirmed;
 * setupData needs the view, so it must run after onViewCreated.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.telrilio.parent.R
import com.telrilio.parent.common.AppStorageHelper
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.event.StudyTimeUpdateEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.media.bean.MediaStudyEntity
import com.telrilio.parent.module.media.bean.ResourceAudioEntity
import com.telrilio.parent.module.question.Downloader
import com.telrilio.parent.module.study.LessonType
import com.telrilio.parent.module.study.bean.TaskSummary
import com.telrilio.parent.module.study.model.StudyModel
import com.telrilio.parent.music.NotificationPlayerController
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.music.SimplePlayerCallBack
import com.telrilio.parent.music.Song
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.OnCompletionListener
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.utils.TimeUtil
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.utils.loadCircleWithBorder
import com.telrilio.parent.widget.AlbumRotateAnimation
import com.telrilio.parent.widget.BoldTextView
import com.telrilio.parent.widget.TextThumbSeekbar
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.http.APiException
import com.melmemex.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class AudioPlayFrag : BaseFragment(), SimplePlayerCallBack, PlayManager.ProgressCallback {
    /**
     * Only the value "study" is checked: it shows the statistics layout and lets onProgress
     * refresh the time label.
     */
    var mStudyStatus: String = "not_started"
    var mAutoPlay: Boolean = true
    var isSeeking: Boolean = false
    val DEFAULT_VALUE: Int = -1
    /**
     * Holding -1 means no progress has been seen yet, so the first onProgress callback never
     * counts a second.
     */
    var mLastPosSecond: Int = DEFAULT_VALUE //上一进度秒数
    /**
     * Starts from the task summary and cached seconds, then grows by one per counted second; it is
     * the value compared against mTargetAudioTaskTime.
     */
    var mDurationToday: Int = 0 //学习本地记录更新一次的时长
    /**
     * A successful upload subtracts only the seconds it sent, so seconds counted while a request
     * is in flight stay pending for the next one.
     */
    var mDurationPeriod: Int = 0 //定时器上报的时长
    var mTargetAudioTaskTime: Int = 0 //录音完成时长
    var mListemCompleted: Boolean = false //是否完成学习
    var mCurAudioEntity: ResourceAudioEntity? = null //当前播放歌曲

    var mAudioListBottomSheetDialog: AudioListBottomSheetDialog? = null
    /**
     * Milliseconds, set only by parseCacheTime and used as the start point when autoplay
     * dispatches the current track.
     */
    var mLastPosition: Long = 0L //缓存上次播放进度
    /**
     * Set when an inserted recording starts and cleared only by SimplePlayer's completion
     * listener, so at most one insertion runs at a time.
     */
    var mExtroRecordPlaying: Boolean = false //是否是插入播放
    var mExtroRecordUrl: String? = null //试听录音
    var mIntervalDisposable: Disposable? = null
    var mLastUploadDisposable: Disposable? = null
    private var mListener: OnFragmentInteractionListener? = null
    var mNeedResumeAudioPlayByListenEvent: Boolean = false //页面恢复时是否继续播放
    private var mRotateAnimation: AlbumRotateAnimation? = null
    /**
     * Becomes true after any successful upload of more than zero seconds; it picks which
     * StudyTimeUpdateEvent the exit upload posts.
     */
    private var mHasUploadSuccessed: Boolean = false //是否上传过
    private var mInstStudentCourseId: Int = 0
    /**
     * Each setupData call appends to this list; every index used by dispatchPlayer refers to it.
     */
    var mAudioLists: MutableList<ResourceAudioEntity> = arrayListOf()
    var mUniqueId: String = ""
    override fun getLayoutId(): Int {
        return R.layout.frag_audio_play
    }

    /**
     * Reads the four values newInstance writes, using the same ARG_ keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mInstStudentCourseId = it.getInt(ARG_PARAM1)
            mStudyStatus = it.getString(ARG_STUDY_TYPE)
            mAutoPlay = it.getBoolean(ARG_AUDIO_AUTOPLAY)
            mUniqueId = it.getString(ARG_TASK_UNIQUEID)
        }
    }

    /**
     * Fails fast unless the host context implements OnFragmentInteractionListener, which receives
     * gift position and task-finished calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context as? OnFragmentInteractionListener
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Callbacks are registered with PlayManager before the controls are wired, so state and
     * progress events can reach this fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPlayer()
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (mNeedResumeAudioPlayByListenEvent) {
            PlayManager.getInstance(context).resume()
        }
    }

    private fun initView() {
        if (mStudyStatus == "study") {
            requireView().findViewById<LinearLayout>(R.id.layout_statistics).visibility =
                View.VISIBLE
        }

        mRotateAnimation = AlbumRotateAnimation(requireView().findViewById<ImageView>(R.id.iv_cover))

        requireView().findViewById<TextThumbSeekbar>(R.id.seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Rewrites the thumb text as "position/duration" for every change, both user and
                // programmatic.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    requireView().findViewById<TextThumbSeekbar>(R.id.seekbar)
                        .setProgress(
                            progress,
                            parseMillisecondsToString(
                                progress.toLong(),
                                seekBar.max.toLong()
                            )
                        )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeeking = true
                }

                // The seek is applied only on release; while isSeeking is true, onProgress leaves
                // the bar alone so the thumb doesn't jump back.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeeking = false
                    PlayManager.getInstance(context).seekTo(seekBar.progress)//seek播放
                }
            })

        //扩大进度条的触摸区域
        requireView().findViewById<RelativeLayout>(R.id.parent_seekbar)
            .setOnTouchListener(object : View.OnTouchListener {
                // Redirects touches on the parent layout to the seekbar when they fall within 500
                // px above or below its hit rect. Y is fixed at the bar's centre and x is made
                // relative and clamped: with left 40 and width 600, a touch at x 20 maps to 0 and
                // one at x 700 maps to 600.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    var result = false
                    if (requireView().findViewById<TextThumbSeekbar>(R.id.seekbar) != null) {
                        var rect = Rect()
                        requireView().findViewById<TextThumbSeekbar>(R.id.seekbar)
                            .getHitRect(rect)
                        if (event != null && event.y >= rect.top - 500 && event.y <= rect.bottom + 500) {
                            val y = rect.top + rect.height() / 2;
                            var x = event.x - rect.left;
                            if (x < 0) {
                                x = 0f;
                            } else if (x > rect.width()) {
                                x = rect.width().toFloat();
                            }
                            // A new event carries the clamped coordinates, so the seekbar handles
                            // it as if the touch were on the bar itself.
                            val me = MotionEvent.obtain(
                                event.downTime,
                                event.eventTime,
                                event.action,
                                x,
                                y.toFloat(),
                                event.metaState
                            );
                            result =
                                requireView().findViewById<TextThumbSeekbar>(R.id.seekbar)
                                    .onTouchEvent(me)
                        }
                    }
                    return result
                }
            })

        requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener(object :
            View.OnClickListener {
            // Does nothing with an empty list; with no current entry it loads the first item,
            // otherwise it hands control to PlayManager.dispatch().
            override fun onClick(p0: View?) {
                if (mAudioLists.isNullOrEmpty()) return
                if (mCurAudioEntity == null) {
                    dispatchPlayer(0)
                } else {
                    PlayManager.getInstance(context).dispatch()
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_playlist)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The dialog is created once with the list as it is at that moment and reused
                    // on later taps.
                    if (mAudioListBottomSheetDialog == null) {
                        mAudioListBottomSheetDialog =
                            AudioListBottomSheetDialog.newInstance(mAudioLists)
                    }
                    mAudioListBottomSheetDialog?.apply {
                        show(this@AudioPlayFrag.childFragmentManager, AudioListBottomSheetDialog.TAG)
                    }
                    mAudioListBottomSheetDialog?.apply {
                        // The item listener is set after each show and routes picks to
                        // dispatchPlayer.
                        onItemClickListener = (object : OnItemClickListener {
                            override fun onItemClick(
                                parent: ViewGroup,
                                view: View?,
                                position: Int
                            ) {
                                dispatchPlayer(position)
                            }
                        })
                    }
                }
            })
        //通知上升礼物所在位置
        requireView().findViewById<ConstraintLayout>(R.id.layout_root).post(object : Runnable {
            // Posted so the layout has been measured; the value reported is the gap from the
            // control bar's bottom to the root's bottom.
            override fun run() {
                mListener?.apply {
                    onGiftPositionArea(
                        requireView().findViewById<ConstraintLayout>(R.id.layout_root).height - requireView().findViewById<RelativeLayout>(
                            R.id.layout_control
                        ).bottom
                    )
                }
            }
        })
    }

    private fun initPlayer() {
        PlayManager.getInstance(context).registerCallback(this)
        PlayManager.getInstance(context).registerProgressCallback(this)
        PlayManager.getInstance(context)
            .setNotificationAgent(NotificationPlayerController())
    }

    /**
     * Adds the server's listened and goal seconds to the local counters and takes over its
     * completed flag.
     */
    fun onTaskSummary(summary: TaskSummary) {
        Log.d("WQF", "onTaskSummary")
        mDurationToday += summary.listenDuration
        mTargetAudioTaskTime += summary.goalListenDuration
        mListemCompleted = summary.listenCompletedFlag
    }

    /**
     * Copies course and lesson fields from each item onto its coursewareAudio before adding it;
     * items without coursewareAudio are skipped. Items with class recordings queue their download
     * into the class record folder, where insertRecordVoice looks for them.
     */
    fun setupData(mediaStudyEntities: List<MediaStudyEntity>?) {
        mediaStudyEntities?.forEach { item ->
            item.coursewareAudio?.apply {
                courseName = item.courseName
                coverUrl = item.courseCoverUrl
                courseLessonName = item.courseLessonName
                courseLessonId = item.courseLessonId
                formalLessonType = item.formalLessonType
                instClassLessonAudioList = item.instClassLessonAudioList
                mAudioLists.add(this)
                if (item.instClassLessonAudioList != null) {
                    //课堂录音
                    Downloader.get()?.startRecordDown(
                        item.instClassLessonAudioList,
                        AppStorageHelper.getClassRecordVoiceFile()
                    )
                }
            }
        }

        // With nothing to play it shows a toast and returns before PlayManager receives any data.
        if (mAudioLists.isNullOrEmpty()) {
            ToastUtil.toast(context, "暂无数据")
            return
        }
        // Cached seconds are merged first, then parseCacheTime sets mCurAudioEntity and
        // mLastPosition, which setDatas and dispatch below rely on.
        appendCacheStudyTime()
        parseCacheTime()
        PlayManager.getInstance(context).setDatas(mAudioLists, this)
        if (mAutoPlay) PlayManager.getInstance(context)
            .dispatchWithPosition(mCurAudioEntity, mLastPosition)
        else PlayManager.getInstance(context).prepare(mCurAudioEntity)
        updatePlayingView()
    }

    /**
     * Adds seconds from getAudioStudyTime to both counters so they are shown and sent again. For
     * example, 45 cached seconds raise both by 45, and the label shows mDurationToday converted to
     * milliseconds.
     */
    fun appendCacheStudyTime() {
        val duration = getAudioStudyTime()
        LogUtil.d("课堂录音缓存时长=$duration")
        if (duration > 0) {
            mDurationToday += duration
            mDurationPeriod += duration
        }
        requireView().findViewById<BoldTextView>(R.id.tv_usertime)?.apply {
            text = TimeUtil.milliSecondToTime(mDurationToday * 1000L)
        }
    }

    /**
     * Choice order is the entry whose songId equals mUniqueId, then the entry matching the cached
     * mediaId, then the first entry. The cached position is kept only when the chosen entry is the
     * cached one: if the task matches "a" but the cache holds "b", playback starts from 0.
     */
    fun parseCacheTime() {
        val audioCache = getAudioPosition()
        //匹配本次进去播放的任务
        mCurAudioEntity = mAudioLists.firstOrNull { item ->
            item.songId == mUniqueId
        }

        //未匹配到，播放上一次播放的
        if (mCurAudioEntity == null) {
            mCurAudioEntity = mAudioLists.firstOrNull { item ->
                item.songId == audioCache?.mediaId
            }

            if (mCurAudioEntity != null) {
                mLastPosition = audioCache?.position ?: 0
                return
            }
            //未匹配到上一次播放的，播放第一个
            else {
                // The list can't be empty here, because setupData returns before calling this when
                // it is.
                mCurAudioEntity = mAudioLists[0]
            }
        }
        //匹配到本次的播放的任务
        else {
            if (mCurAudioEntity?.songId == audioCache?.mediaId) {
                mLastPosition = audioCache?.position ?: 0
            }
        }
    }

    /**
     * Picking the track that is already current does nothing; otherwise the view is updated and
     * PlayManager loads the new entry.
     */
    internal fun dispatchPlayer(index: Int) {
        if (mCurAudioEntity?.songId != mAudioLists.get(index).songId) {
            mCurAudioEntity = mAudioLists.get(index)
            updatePlayingView()

            PlayManager.getInstance(context).dispatch(mCurAudioEntity, "load")
        }
    }

    /**
     * Refreshes the cover, course name and title from mCurAudioEntity; null fields are passed on
     * as they are.
     */
    fun updatePlayingView() {
        //加载图片
        requireView().findViewById<ImageView>(R.id.iv_cover)?.apply {
            this.loadCircleWithBorder(
                mCurAudioEntity?.coverUrl,
                ContextCompat.getDrawable(context, R.drawable.ic_placeholder_common),
                ConvertUtils.dp2px(5F),
                Color.parseColor("#A0FFFFFF")
            )
        }
        requireView().findViewById<TextView>(R.id.tv_level)?.apply {
            text = mCurAudioEntity?.courseName
        }
        requireView().findViewById<TextView>(R.id.tv_level)?.apply {
            setBackgroundResource(R.drawable.bg_media_title)
        }
        requireView().findViewById<TextView>(R.id.tv_title)?.apply {
            text = mCurAudioEntity?.getName()
        }
    }


    /**
     * The play button's selected state and the cover rotation both follow PlayManager.isPlaying,
     * whatever the state code is.
     */
    override fun onPlayStateChanged(state: Int, song: Song) {
        LogUtil.d("音频状态=$state")
        requireView().findViewById<ImageView>(R.id.iv_play)
            .setSelected(PlayManager.getInstance(context).isPlaying)
        //播放停止动画
        if (PlayManager.getInstance(context).isPlaying) {
            mRotateAnimation?.start()
        } else {
            mRotateAnimation?.pause()
        }
        when (state) {
            -1 -> {
                requireView().findViewById<TextThumbSeekbar>(R.id.seekbar).setProgress(0)
            }
            // On state 4, a paused inserted recording resumes with the main audio, and the
            // periodic upload starts.
            4 -> {
                if (SimplePlayer.getInstance(MyApp.getInstance() as Context).isPause()) {
                    SimplePlayer.getInstance(MyApp.getInstance() as Context).play()
                }
                startUploadStudyTimeInterval()
            }
            // On state 5, a playing inserted recording pauses, pending seconds are submitted, and
            // the timer stops.
            5 -> {
                if (SimplePlayer.getInstance(MyApp.getInstance() as Context).isPlaying())
                    SimplePlayer.getInstance(MyApp.getInstance() as Context).pause()

                submitStudyTime()
                stopUploadStudyTimeInterval()
            }
            7 -> {
                //播放结束，重置到100%
                val seekbar = requireView().findViewById<TextThumbSeekbar>(R.id.seekbar)
                // On state 7 the bar is set to its maximum, so it shows 100%.
                seekbar.setProgress(seekbar.max)
            }
            8 -> {
                requireView().findViewById<TextThumbSeekbar>(R.id.seekbar).setProgress(0)
            }
        }
    }

    override fun onPlayListPrepared(songs: List<Song>) {
    }


    /**
     * Counts one second whenever the whole-second position differs from the last callback. For
     * example, 12,400 ms gives 12: after 11 both counters grow by one, after 12 nothing changes,
     * and after -1 the second is only stored. A seek of any length also counts as a single second.
     */
    override fun onProgress(progress: Long, duration: Long) {
        var progressSeconds = (progress / 1000).toInt()
        // 检测插入播放
        insertRecordVoice(progressSeconds)

        if (mLastPosSecond != DEFAULT_VALUE && mLastPosSecond != progressSeconds) {
            mDurationToday++
            mDurationPeriod++
        }

        Log.d(
            "WQF",
            "progress=$progressSeconds mLastPosSecond=$mLastPosSecond mDurationToday=$mDurationToday" +
                    " mDurationPeriod=${mDurationPeriod} increment=${mLastPosSecond != DEFAULT_VALUE && mLastPosSecond != progressSeconds}"
        )

        mLastPosSecond = progressSeconds
        //完成录音要求时长
        if (!mListemCompleted && (mDurationToday > (mTargetAudioTaskTime) + 1)) {
            //完成学习并上报一次
            submitStudyTime()
            // The check passes once mDurationToday exceeds the target plus one; a target of 600
            // first passes at 602. Setting the flag limits the submit and onAudioTaskFinished to a
            // single call.
            mListemCompleted = true
            mListener?.onAudioTaskFinished()
        }

        //学习界面更新全局本地时长
        if (mStudyStatus == "study") {
            requireView().findViewById<BoldTextView>(R.id.tv_usertime).text =
                TimeUtil.milliSecondToTime(mDurationToday * 1000L)
        }

        // While the user drags, the bar is left alone; otherwise its max is updated whenever the
        // reported duration changes.
        if (!isSeeking) {
            //比较总耗时，动态更新
            if (requireView().findViewById<TextThumbSeekbar>(R.id.seekbar).max != duration.toInt()) {
                requireView().findViewById<TextThumbSeekbar>(R.id.seekbar).setMax(duration.toInt())
            }
            requireView().findViewById<TextThumbSeekbar>(R.id.seekbar).setProgress(
                progress.toInt(),
                parseMillisecondsToString(progress, duration)
            )
        }
    }

    /**
     * Seconds between periodic uploads; Observable.interval first emits after one full period.
     */
    private val SUBMIT_PERIOD: Long = 30
    private fun startUploadStudyTimeInterval() {
        LogUtil.d(
            "上报检测开始计时 mIntervalDisposable==null=${mIntervalDisposable == null} mIntervalDisposable.isDisposed=${mIntervalDisposable?.isDisposed} result=${mIntervalDisposable == null || mIntervalDisposable?.isDisposed == true}"
        )
        // A new timer is created only if none is active, so repeated state-4 events don't stack
        // timers.
        if (mIntervalDisposable == null || mIntervalDisposable?.isDisposed == true) {
            mIntervalDisposable = Observable.interval(SUBMIT_PERIOD, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    submitStudyTime()
                })
        }
    }

    private fun stopUploadStudyTimeInterval() {
        LogUtil.d(
            "上报检测结束计时 mIntervalDisposable?.isDisposed=${mIntervalDisposable?.isDisposed} result=${mIntervalDisposable != null && mIntervalDisposable?.isDisposed == false}"
        )
        // Disposing ends the interval; startUploadStudyTimeInterval then sees it disposed and can
        // create a new one.
        if (mIntervalDisposable != null && mIntervalDisposable?.isDisposed == false) {
            mIntervalDisposable?.dispose()
        }
    }

    /**
     * Uses HH:mm:ss only when the duration is over one hour, and GMT+0 so the millis are read as a
     * duration. 75,000 of 200,000 gives "01:15/03:20", and 3,725,000 of 4,000,000 gives
     * "01:02:05/01:06:40".
     */
    fun parseMillisecondsToString(progressMillis: Long, durationMillis: Long): String {
        // 注意：类SimpleDateFormat不是线程安全的
        val sdf = SimpleDateFormat(if (durationMillis > 1 * 60 * 60 * 1000) "HH:mm:ss" else "mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"))
        return TimeUtils.millis2String(progressMillis, sdf) + "/" + TimeUtils.millis2String(
            durationMillis,
            sdf
        )
    }

    //检测录音内容，开始插入播放
    private fun insertRecordVoice(timelineSecond: Int) {
        // Skips the check while an inserted recording is still playing.
        if (mExtroRecordPlaying) {
            return
        }
        // A null or empty result from checkAnyRecord means no recording is due at this second.
        mExtroRecordUrl = mCurAudioEntity?.checkAnyRecord(timelineSecond)
        if (!mExtroRecordUrl.isNullOrEmpty()) {
            mExtroRecordPlaying = true
            // The local name is the URL's text after its last "/", so ".../x/b.mp3" looks for
            // "b.mp3" in the class record folder; if no file is there, the URL is streamed
            // instead.
            val filePath =
                AppStorageHelper.getClassRecordVoiceFile().absolutePath + File.separator +
                        mExtroRecordUrl!!.substring(mExtroRecordUrl!!.lastIndexOf("/") + 1)

            val file = File(filePath)
            Log.d(
                "WQF",
                "插入音频播放 mExtroRecordUrl=${mExtroRecordUrl} filePath=${file.absolutePath} file.exists()=${file.exists()} timelineSecond=${timelineSecond}"
            )
            if (file.exists()) {
                SimplePlayer.getInstance(MyApp.getInstance() as Context)
                    .setDataSource(Media.fromFile(file))
            } else SimplePlayer.getInstance(MyApp.getInstance() as Context)
                .setDataSource(Media.fromNet(mExtroRecordUrl!!))
            // Completion clears the flag, which lets the next due recording be inserted.
            SimplePlayer.getInstance(MyApp.getInstance() as Context)
                .setOnCompletionListener(object : OnCompletionListener {
                    override fun onComplete() {
                        mExtroRecordPlaying = false
                    }
                })
            SimplePlayer.getInstance(MyApp.getInstance() as Context).prepareDataSource(true)
        }
    }


    override fun onShutdown() {
    }

    /**
     * The list dialog is dismissed whenever the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        mAudioListBottomSheetDialog?.dismiss()
    }

    /**
     * By default it sends the mDurationPeriod snapshot, and any earlier request still running is
     * disposed first. On success only the snapshot is subtracted: if 30 seconds are sent and 3
     * more accrue meanwhile, 3 remain. On failure the snapshot is cached when needCache is set,
     * and a 401 also stops the periodic timer.
     */
    private fun submitStudyTime(
        timesSecond: Int = mDurationPeriod,
        needCache: Boolean = true,
        uploadByExit: Boolean = false
    ) {
        //有未提交的则取消
        if (mLastUploadDisposable != null && mLastUploadDisposable?.isDisposed == false) {
            LogUtil.d(
                "取消上个提交 submitStudyTime mLastUploadDisposable?.isDisposed=${mLastUploadDisposable?.isDisposed}"
            )
            mLastUploadDisposable?.dispose()
        }
        LogUtil.d("课堂录音开始上传 submitStudyTime timesSecond=$timesSecond mDurationToday=$mDurationToday needCache=$needCache")

        StudyModel.submitStudyTime(
            mInstStudentCourseId,
            mCurAudioEntity?.courseLessonId ?: 0,
            mCurAudioEntity?.formalLessonType ?: LessonType.FORMAL.value,
            null,
            timesSecond
        )
            .retryWhen(RetryWithDelay(1, 3000))
            .subscribe(object : BaseSubscriber<Any>() {
                override fun onSubscribe(d: Disposable) {
                    // Kept so the next call can cancel this request.
                    mLastUploadDisposable = d
                }

                override fun onSuccess(t: Any?) {
                    mDurationPeriod -= timesSecond
                    LogUtil.d("课堂录音上报成功 timesSecond=$timesSecond mDurationPeriod=$mDurationPeriod")
                    if (timesSecond > 0) mHasUploadSuccessed = true
                    if (uploadByExit && mHasUploadSuccessed) {
                        EventBus.getDefault().post(StudyTimeUpdateEvent(true))
                    } else {
                        EventBus.getDefault().post(StudyTimeUpdateEvent())
                    }
                    // Cached seconds are reset only when needCache is set.
                    if (needCache) resetAduioStudyTime()
                }

                override fun onFail(e: Throwable?) {
                    super.onFail(e)
                    LogUtil.d("课堂录音上报失败 ${e?.message} timesSecond=${timesSecond} mDurationPeriod=${mDurationPeriod}")
                    if (needCache) saveAudioStudyTime(timesSecond)
                    if (e is APiException) {
                        if (e.code == 401) {
                            Log.d("WQF", "token失效了")
                            stopUploadStudyTimeInterval()
                        }
                    }
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Cleared when the request ends, so the next submit finds nothing to cancel.
                    mLastUploadDisposable = null
                }
            })
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Pauses playback before the exit upload; pausing does not go through state 5 here.
     */
    fun onBackPressed() {
        //客户端返回操作
        LogUtil.d("主动退出页面 onBackPressed")
        PlayManager.getInstance(this@AudioPlayFrag.context).pause()
        submitStudyTimeWhenExit()
    }

    /**
     * Stops the timer and unregisters both callbacks before releasing PlayManager and
     * SimplePlayer.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("AudioPlayFrag onDestroy")
        mRotateAnimation?.release()
        stopUploadStudyTimeInterval()
        PlayManager.getInstance(Utils.getApp()).unregisterCallback(this)
        PlayManager.getInstance(Utils.getApp()).unregisterProgressCallback(this)
        PlayManager.getInstance(Utils.getApp()).release()
        SimplePlayer.getInstance(MyApp.getInstance() as Context).release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.d("AudioPlayFrag onSaveInstanceState")
    }

    /**
     * Stops the timer first so it can't start a second upload alongside the exit one. The position
     * is saved only if progress was seen, in milliseconds: second 83 is stored as 83,000.
     */
    private fun submitStudyTimeWhenExit() {
        LogUtil.d("submitStudyTimeWhenExit framgment.hashcode=${hashCode()}")
        //本地保存
        stopUploadStudyTimeInterval()
        submitStudyTime(uploadByExit = true)
        PlayManager.getInstance(Utils.getApp()).apply {
            LogUtil.d("退出保存 mLastPosSecond=${mLastPosSecond} position=$position mDurationToday=$mDurationToday mDurationPeriod=$mDurationPeriod")
            if (mLastPosSecond != DEFAULT_VALUE) saveAudioPosition(mCurAudioEntity?.songId ?: "", mLastPosSecond.toLong() * 1000)
        }
    }

    companion object {
        private const val ARG_PARAM1 = "student_course_id"
        private const val ARG_STUDY_TYPE = "studyType"
        private const val ARG_AUDIO_AUTOPLAY = "audioAutoPlay"
        private const val ARG_TASK_UNIQUEID = "taskUniqueid"

        /**
         * The arguments Bundle it builds is what onCreate reads back.
         */
        @JvmStatic
        fun newInstance(
            studentCourseId: Int,
            studyStatus: String,
            autoPlay: Boolean = true,
            uniqueId: String
        ) =
            AudioPlayFrag().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, studentCourseId)
                    putString(ARG_STUDY_TYPE, studyStatus)
                    putBoolean(ARG_AUDIO_AUTOPLAY, autoPlay)
                    putString(ARG_TASK_UNIQUEID, uniqueId)
                }

            }
    }
}

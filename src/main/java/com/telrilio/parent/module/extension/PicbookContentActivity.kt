/*
 * Plays a picture book page by page in a ViewPager2, in read mode or follow (read-aloud) mode
 * chosen by an intent extra, using the shared SimplePlayer for every sound. Selecting a page drops
 * timers and hint animations from the previous page and then plays that page's audio; the
 * completion listener installed by the mode setup decides what happens next. In read mode each
 * finished page turns after a timer or shows a swipe hint in manual mode, and the last page
 * reports completion and opens the finish screen. In follow mode finished page audio starts a
 * SingEngineManager recording, whose scored result is shown as stars, uploaded and played back;
 * after the last page the collected results are submitted once pending uploads reach zero or
 * polling runs out. mContentIndex, isPlayRecording and mTimerDisposable are shared by the page
 * callback, player callbacks and buttons.
 */
package com.telrilio.parent.module.extension

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.blankj.utilcode.util.GsonUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.adapter.PicbookContentCoverViewPager2Adapter
import com.telrilio.parent.module.extension.bean.PicbookContentBean
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.bean.PicbookFollowResultBean
import com.telrilio.parent.module.media.RetryWithDelay
import com.telrilio.parent.module.question.sound.SingEngineLifecycles
import com.telrilio.parent.module.question.sound.SingEngineManager
import com.telrilio.parent.module.question.sound.bean.FullEvaluationResultBean
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.OnCompletionListener
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.utils.UploadManager
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.widget.TinyTextView
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.Scheduler_io
import com.melmemex.http.transformer.Scheduler_main
import com.melmemex.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Both modes use the same layout; each mode's setup makes visible the buttons that mode uses and
 * installs its own completion listener on the player.
 */
class PicbookContentActivity : BaseActivity() {

    companion object {
        /**
         * Values of the picbook_content_mode extra; any other value sets up neither mode, so no
         * mode buttons or completion listener are installed.
         */
        const val READ = 1
        const val FOLLOW = 2

        val BLACK = Color.parseColor("#0C0D10")
        val GREEN = Color.parseColor("#35C137")
    }

    // 是否是手动模式
    private var isManualPlayMode = false
    /**
     * The same list instance is passed to the cover adapter, and each page's lastEvaluationResult
     * is written into it when a recording is scored.
     */
    private lateinit var mPicbookContent: ArrayList<PicbookContentBean>
    private lateinit var mPicbookDetail: PicbookDetailBean
    /**
     * Created only by initFollowModeView; every path that touches it (page selection under FOLLOW,
     * the engine result listener and the follow completion listener) runs only in follow mode.
     */
    private lateinit var mPicbookFollowResult: MutableList<PicbookFollowResultBean>
    /**
     * Swipe-hint hand animation, built on the first manual-mode hint and reused afterwards; page
     * selection ends and cancels it, as does onDestroy.
     */
    private var mHandObjectAnimator: ObjectAnimator? = null
    /**
     * Pending delayed action (automatic page turn or hint display); disposed on page change, on
     * follow-mode button presses and in onDestroy, so a stale timer does not turn the page or show
     * the hint.
     */
    private var mTimerDisposable: Disposable? = null
    /**
     * Kept so onDestroy can unregister the page callback; it is assigned from the callback
     * object's own init block.
     */
    private var mPageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Created on the first voice upload and reused for later ones.
     */
    private var mUploadManager: UploadManager? = null

    /**
     * Number of voice uploads started but not yet finished; changed under synchronized(this) and
     * polled by checkUploadingBeforeSubmit before the final submission.
     */
    @Volatile
    var mVoiceUploadingNum = 0
    /**
     * Index of the page whose audio is current; it stays -1 until the first onPageSelected, and
     * getCurrentPicbookContent relies on it being set.
     */
    var mContentIndex = -1
    private var mContentMode = READ
    /**
     * True while the player holds the user's recording rather than page audio; playRecording sets
     * it, playAudio and page changes clear it. It decides where follow-mode completion goes and
     * which control animates.
     */
    private var isPlayRecording = false


    /**
     * Unregisters the page callback and stops the timer and hand animation before the shared
     * player and engine are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPageChangeCallback?.let {
            findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity)
                .unregisterOnPageChangeCallback(it)
        }
        mTimerDisposable?.dispose()
        mHandObjectAnimator?.cancel()
        // The player is a shared instance, so the listener and play callback are cleared and the
        // player reset so no callback reaches this finished activity.
        SimplePlayer.getInstance(this).setOnCompletionListener(null)
        SimplePlayer.getInstance(this).setPlayCallBack(null)
        SimplePlayer.getInstance(this).reset()
        // The engine is released here in both modes, although only follow mode initialises it.
        SingEngineManager.get().release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picbook_content)
        findViewById<AppCompatImageButton>(R.id.b_back_picbook_content_activity)
            .setOnClickListener { finish() }
        // The detail extra is required (the !! throws if it is absent), whereas an absent or empty
        // content list only skips the setup below.
        val picbookDetail = intent.getParcelableExtra<PicbookDetailBean>("picbook_detail")!!
        val picbookContent =
            intent.getParcelableArrayListExtra<PicbookContentBean>("picbook_content")
        // A missing mode extra falls back to READ.
        mContentMode = intent.getIntExtra("picbook_content_mode", READ)
        // Returning here skips initView and the download report, so no adapter, mode buttons or
        // player listeners are installed; only the back button works.
        if (picbookContent.isNullOrEmpty()) return

        mPicbookContent = picbookContent
        mPicbookDetail = picbookDetail
        initView()
        // Reported on each successful opening, right after the views are set up; the request
        // result is not used.
        postDownloadCompleted()
    }

    /**
     * 上报 绘本下载完成
     */
    private fun postDownloadCompleted() {
        Repository.extensionApi.postPicbookDownloadCompleted(mPicbookDetail)
            .compose(Scheduler_io())
            .subscribe()
    }

    /**
     * 上报 绘本播放完成,当最后一页播放完成后
     */
    private fun postPlayCompleted() {
        // Called only from the read-mode completion listener when the last page finishes; the
        // response is not used.
        Repository.extensionApi.postPicbookPlayCompleted(mPicbookDetail)
            .compose(Scheduler_io())
            .subscribe()
    }

    private fun initView() {
        val playModeButton =
            findViewById<AppCompatToggleButton>(R.id.tb_play_mode_picbook_content_activity)
        // Manual mode only changes what follows page audio: a swipe hint after 6 s instead of an
        // automatic page turn after 1 s.
        playModeButton.setOnCheckedChangeListener { _, isChecked ->
            this.isManualPlayMode = isChecked
        }
        // Looping is off so each page's audio ends and reaches the completion listener that drives
        // the page flow.
        SimplePlayer.getInstance(this).setLooping(false)
        // viewPager2
        val vp2Cover = findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity)
        vp2Cover.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        vp2Cover.adapter = PicbookContentCoverViewPager2Adapter(mPicbookContent)

        // Each selection restarts that page's flow from the beginning: timers, hint, counter text,
        // follow-mode state and audio.
        findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                init {
                    mPageChangeCallback = this
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // set enable it when page changed.
                    findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity).isEnabled = true

                    LogUtil.i("onPageSelected: position = [${position}]")
                    // 第一次切换时mContentIndex为-1,同一页面重复回调时不处理
                    if (mContentIndex == position) return
                    mContentIndex = position
                    // A pending turn or hint from the previous page is dropped before the new page
                    // starts.
                    mTimerDisposable?.dispose()
                    // 释放正在播放的动画
                    if (mHandObjectAnimator?.isStarted == true) {
                        mHandObjectAnimator?.end()
                        mHandObjectAnimator?.cancel()
                    }
                    if (findViewById<FrameLayout>(R.id.fl_tips_picbook_content_activity).visibility == View.VISIBLE) {
                        findViewById<FrameLayout>(R.id.fl_tips_picbook_content_activity).visibility =
                            View.GONE
                    }

                    // Shown one-based, e.g. position 2 of 10 pages gives "3/10".
                    findViewById<TinyTextView>(R.id.tv_index_picbook_content_activity).text =
                        "${position + 1}/${mPicbookContent.size}"
                    if (mContentMode == FOLLOW) {
                        isPlayRecording = false
                        // Lists a placeholder built from just this page's bookContentId, so the
                        // page appears in the submission even without a recording;
                        // saveNewFollowScore skips it when an equal entry is already listed, e.g.
                        // when the page is visited again.
                        saveNewFollowScore(
                            PicbookFollowResultBean(
                                mPicbookContent[position].bookContentId
                            )
                        )
                        // A recording still running for the previous page is cancelled before the
                        // new page's audio starts.
                        SingEngineManager.get().cancel()
                        // 没有上次录音成绩
                        if (mPicbookContent[mContentIndex].lastEvaluationResult == null) {
                            setPlayRecordingButtonDisable()
                        } else {
                            // A page scored earlier shows its stars again and enables replaying
                            // that recording.
                            setEvaluationResultStar(mPicbookContent[mContentIndex].lastEvaluationResult!!)
                        }
                    }

                    // Page audio starts on every new selection in both modes; the mode's
                    // completion listener takes over when it ends.
                    playAudio()
                }
            })

        // Mode setup runs before the play callback is set; the callback below is shared by both
        // modes.
        when (mContentMode) {
            READ -> {
                initReadModeView()
            }
            FOLLOW -> {
                initFollowModeView()
            }
            else -> {
            }
        }
        SimplePlayer.getInstance(this).setPlayCallBack(
            object : PlayCallBack {
                // Start, resume, end, pause and error all go to playAnimOnPlaying, which picks the
                // control to animate from the mode and isPlayRecording.
                override fun onPlayStart(position: Int, media: Media) {
                    LogUtil.i("播放器事件回调 onPlayStart: position = [${position}], media = [${media}]")
                    playAnimOnPlaying(start = true)
                }

                override fun onPlayEnd(position: Int, media: Media) {
                    LogUtil.i("播放器事件回调 onPlayEnd: position = [${position}], media = [${media}]")
                    playAnimOnPlaying(start = false)
                }

                override fun onComplete() {
                    LogUtil.i("播放器事件回调 onComplete: ")
                }

                override fun onPause(position: Int, media: Media) {
                    super.onPause(position, media)
                    LogUtil.i("播放器事件回调 onPause: position = [${position}], media = [${media}]")
                    playAnimOnPlaying(start = false)
                }

                override fun onResume(position: Int, media: Media) {
                    super.onResume(position, media)
                    LogUtil.i("播放器事件回调 onResume: position = [${position}], media = [${media}]")
                    playAnimOnPlaying(start = true)
                }

                override fun onError(position: Int, exception: java.lang.Exception?) {
                    LogUtil.e("播放出错了", exception)
                    // The toast appends the exception message after a comma only when an exception
                    // is present.
                    ToastUtil.toast(this@PicbookContentActivity, "播放出错了${exception?.run { "，${message}" } ?: ""}")
                    playAnimOnPlaying(start = false)
                }

            }
        )
    }

    /**
     * 有评测结果时使用,可以播放本人录音并显示星级
     */
    private fun setPlayRecordingButtonEnable() {
        // Frame 1 is the enabled resting frame: the play-recording click handler treats any frame
        // other than 0 as having a recording, and playAnimOnPlaying returns to frame 1 after
        // playback.
        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).setMinAndMaxFrame(
            1,
            1
        )
        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).frame =
            1
        findViewById<LottieAnimationView>(R.id.lottie_star_play_recording_picbook_content_activity).visibility =
            View.VISIBLE
    }

    /**
     * 还没有评测结果时使用
     */
    private fun setPlayRecordingButtonDisable() {
        // Frame 0 marks the disabled state that the play-recording click handler checks before
        // showing its toast instead of playing.
        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).setMinAndMaxFrame(
            0,
            0
        )
        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).frame =
            0
        findViewById<LottieAnimationView>(R.id.lottie_star_play_recording_picbook_content_activity).visibility =
            View.GONE
    }

    /**
     * Auto mode turns the page 1 s after audio ends; manual mode waits 6 s, then shows the tips
     * layer and starts the hand animation. The timer goes into mTimerDisposable so a page change
     * or button press cancels it.
     */
    private fun audioCompletedAndNextPage() {
        LogUtil.d("播放完进入下一页，当前=${mContentIndex}, count=${mPicbookContent.size}")
        if (!isManualPlayMode) {
            mTimerDisposable = Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity).apply {
                        // Moving to the next item fires onPageSelected, which starts that page's
                        // audio.
                        setCurrentItem(currentItem + 1)
                    }
                }
        } else {
            mTimerDisposable = Observable.timer(6, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (findViewById<FrameLayout>(R.id.fl_tips_picbook_content_activity).visibility != View.VISIBLE) {
                        findViewById<FrameLayout>(R.id.fl_tips_picbook_content_activity).visibility =
                            View.VISIBLE
                    }
                    LogUtil.i("iv_slide_bg_picbook_content_activity.width=${findViewById<AppCompatImageView>(R.id.iv_slide_bg_picbook_content_activity).width}")
                    if (mHandObjectAnimator == null) {
                        // Built only once, so the distance uses the slide background's width at
                        // that moment: with a width of 500 px the hand moves from 0 to -410 px
                        // over 1200 ms, restarting endlessly after a 500 ms start delay.
                        mHandObjectAnimator = ObjectAnimator.ofFloat(
                            findViewById<AppCompatImageView>(R.id.iv_hand_picbook_content_activity),
                            "translationX",
                            0f,
                            -0.82f * findViewById<AppCompatImageView>(R.id.iv_slide_bg_picbook_content_activity).width
                        ).setDuration(1200).apply {
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            startDelay = 500
                        }
                    }
                    // Restarted on each later hint; onPageSelected ends and cancels it when the
                    // page changes.
                    mHandObjectAnimator?.start()
                }
        }
    }

    /**
     * 每个书籍片段播放完的回调，跟读模式下点击录音播放完成的回调
     */
    private fun audioCompletedOnFollowMode() {
        LogUtil.i("audioCompletedOnFollowMode: isPlayRecording=${isPlayRecording}, mContentIndex=${mContentIndex}, size=${mPicbookContent.size}")
        // If the finished audio was the user's recording, the page is done; if it was page audio,
        // recording starts at once. E.g. with 5 pages, index 3 still turns or hints (4 < 5), while
        // index 4 goes to submission.
        if (isPlayRecording) {
            if (mContentIndex + 1 < mPicbookContent.size) {
                // “手动模式” 6秒后显示滑动提示；“自动模式” 1秒后进入下一页
                audioCompletedAndNextPage()
            } else {
                // 提交跟读内容
                LogUtil.d("需要上传的跟读数据：${GsonUtils.toJson(mPicbookFollowResult)}")
                checkUploadingBeforeSubmit()
            }
        } else {
            startEvaluation()
        }
    }

    /**
     * Sends every listed follow result, including placeholder entries for pages that have no
     * recording.
     */
    private fun submitPicbookFollowRecording() {
        Repository.extensionApi.postPicbookFollowRecording(mPicbookFollowResult)
            .compose(Scheduler_main())
            .subscribe(
                {
                    // Only a successful response opens the report page and closes this screen. On
                    // failure the upload dialog goes away and the screen stays open.
                    if (it.isSuccess()) {
                        // The report URL is built from the book id, the current child id and the
                        // login token.
                        val lingUrl = Constant.StaticHtml.PICBOOK_FOLLOW_REPORT_URL(
                            mPicbookDetail.bookId,
                            UserManager.getCurrentChildId(),
                            UserManager.getToken(),
                            true
                        )
                        LogUtil.i("linkUrl=$lingUrl")
                        WebViewActivity.start(
                            this,
                            lingUrl
                        )
                        finish()
                    } else {
                        dismissProgressDialog()
                    }
                },
                {
                    LogUtil.e("上报评测数据失败", it)
                    dismissProgressDialog()
                })
    }

    /**
     * Read mode shows the play/pause button and sends completion to page turning or, on the last
     * page, to the completion report and the finish screen.
     */
    private fun initReadModeView() {
        findViewById<AppCompatImageButton>(R.id.ib_read_play_picbook_content_activity).apply {
            visibility = View.VISIBLE
        }.setOnClickListener { playerPauseOrRestart() }

        SimplePlayer.getInstance(this)
            .setOnCompletionListener(object : OnCompletionListener {

                //播放完成的回调，阅读模式下整本书播放完进入绘本阅读完成页面
                override fun onComplete() {
                    // Uses the pager's current item, not mContentIndex; e.g. with 8 pages item 6
                    // leads to a turn to item 7, while item 7 ends the book.
                    if ((findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity).currentItem + 1) < mPicbookContent.size) {
                        audioCompletedAndNextPage()
                    } else {
                        postPlayCompleted()
                        startActivity(
                            Intent(
                                this@PicbookContentActivity,
                                PicbookReadFinishActivity::class.java
                            )
                            .apply {
                                putExtra("picbook_detail", mPicbookDetail)
                            })
                        finish()
                    }
                }
            })
    }

    private fun playerPauseOrRestart() {
        // Pauses when getPlayStatus() returns 1 and calls play(true) otherwise; the mic button
        // uses the same check before it starts a recording.
        if (SimplePlayer.getInstance(this).getPlayStatus() != 1) {
            SimplePlayer.getInstance(this).play(true)
        } else {
            SimplePlayer.getInstance(this).pause()
        }
    }

    /**
     * Sets up the mic, play-recording and play buttons, the evaluation engine and its result
     * listener, and the completion listener that sends every playback end to
     * audioCompletedOnFollowMode.
     */
    private fun initFollowModeView() {
        // 跟读模式 生成跟读数据上传值
        mPicbookFollowResult = ArrayList()
        // 初始化录音按钮(显示)
        findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).apply {
            visibility = View.VISIBLE
        }.setOnClickListener {
            // A tap cancels a pending page turn or hint so recording is not interrupted by it.
            mTimerDisposable?.dispose()
            val frame =
                findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).frame
            // Frames 0 and 49 count as idle, so a tap there starts recording; any other frame
            // means the recording animation is on and the tap stops the recording.
            // recordingStopAnimation also treats 49 as already stopped.
            if (frame == 0 || frame == 49) {
                // 当前未录音
                if (SimplePlayer.getInstance(this).getPlayStatus() == 1) {
                    SimplePlayer.getInstance(this).pause()
                }
                startEvaluation()
            } else {
                // 正在录音
                SingEngineManager.get().stopRecord()
            }
        }
        // 播放本人录音按钮
        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).apply {
            visibility = View.VISIBLE
        }.setOnClickListener {
            LogUtil.i("耳机 frame=${findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).frame}")
            // Frame 0 means no result exists yet for this page; see setPlayRecordingButtonDisable.
            if (findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).frame != 0) {
                mTimerDisposable?.dispose()
                SingEngineManager.get().cancel()
                // If the recording is already loaded it is played again with play(true); otherwise
                // the page's last recording is loaded, which sets isPlayRecording.
                if (isPlayRecording) {
                    SimplePlayer.getInstance(this).play(true)
                } else {
                    playLastRecording()
                }
            } else {
                ToastUtil.toast(this@PicbookContentActivity, "要跟读过才可以听自己的录音哦")
            }
        }
        findViewById<AppCompatImageButton>(R.id.ib_follow_play_picbook_content_activity).apply {
            visibility = View.VISIBLE
        }.setOnClickListener {
            mTimerDisposable?.dispose()
            SingEngineManager.get().cancel()
            // Mirror of the play-recording button: if the recording is loaded, page audio is
            // reloaded from its URL; otherwise the page audio already in the player is played
            // again.
            if (isPlayRecording) {
                playAudio()
            } else {
                SimplePlayer.getInstance(this).play(true)
            }
        }

        /** 初始化语音评测引擎 */
        SingEngineManager.get().init(this)
        SingEngineManager.get().addOnResultListener(object : SingEngineLifecycles {

            override fun onRecordBegin() {
                LogUtil.i("SingEngineManager回调  onRecordBegin: ")
                // View changes in these engine callbacks go through runOnUiThread, whichever
                // thread the engine calls back on.
                runOnUiThread {
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).apply {
                        repeatCount = 0
                        // The start segment 0–22 plays once; its end listener then loops 22–37 for
                        // as long as recording lasts.
                        setMinAndMaxFrame(0, 22)
                    }
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity)
                        .addAnimatorListener(
                            object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // The listener removes itself first, so later segments played
                                    // on this view do not re-enter the loop setup.
                                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).removeAnimatorListener(
                                        this
                                    )
                                    // 开始动画结束后循环播放录音中的动画
                                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).repeatCount =
                                        LottieDrawable.INFINITE
                                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).setMinAndMaxFrame(
                                        22,
                                        37
                                    )
                                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).playAnimation()
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }

                                // If the start segment is cancelled, for example by
                                // recordingStopAnimation, the listener is removed and the loop
                                // never starts.
                                override fun onAnimationCancel(animation: Animator) {
                                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).removeAnimatorListener(
                                        this
                                    )
                                }
                            })
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).playAnimation()
                }
            }

            override fun onRecordStop() {
                LogUtil.i("SingEngineManager回调  onRecordStop: ")
                runOnUiThread {
                    recordingStopAnimation()
                }
            }

            override fun onRecordPlayOver() {
                LogUtil.i("SingEngineManager回调  onRecordPlayOver: ")
            }

            override fun onResult(jsonObject: JSONObject, evalType: Int?) {
                LogUtil.i(
                    "SingEngineManager回调  onResult: evalType = [${evalType}]," +
                    " jsonObject = [${jsonObject}]"
                )
                // Parsed from the engine's JSON; the overall score drives the star rating, and the
                // details are kept in the result that is submitted.
                val temp = GsonUtils.fromJson<FullEvaluationResultBean>(
                    jsonObject.toString(),
                    FullEvaluationResultBean::class.java
                )
                val picbookFollowResultBean = PicbookFollowResultBean(
                    getCurrentPicbookContent().bookContentId,
                    temp.audioUrl,
                    temp.result.overall,
                    temp.result.details,
                    SingEngineManager.get().getWavePath()
                )
                // Stored on the page, so revisiting it shows the stars and lets the user replay
                // this recording.
                getCurrentPicbookContent().lastEvaluationResult = picbookFollowResultBean
                // update UI info.
                runOnUiThread {
                    setEvaluationResultStar(picbookFollowResultBean)
                    // Refreshes the current page's cover in the adapter.
                    findViewById<ViewPager2>(R.id.vp2_cover_picbook_content_activity).adapter?.notifyItemChanged(
                        mContentIndex
                    )
                }
                // Listed before the upload finishes; the upload later writes its file key into
                // this same object, so the submitted list carries the key once the upload
                // succeeds.
                saveNewFollowScore(picbookFollowResultBean)
                // 本地录音路径为空时使用 readAudioKey
                if (picbookFollowResultBean.readAudioLocalFilePath.isNullOrBlank()) {
                    picbookFollowResultBean.readAudioLocalFilePath =
                        picbookFollowResultBean.readAudioKey
                }
                // 先上传语音跟读数据(波形数据)
                uploadVoiceFile(picbookFollowResultBean)

                // 再播放语音跟读数据
                picbookFollowResultBean.readAudioLocalFilePath?.let {
                    if (it.isNotBlank()) {
                        // Playing the recording sets isPlayRecording, so its completion ends the
                        // page.
                        playRecording(it)
                    }
                }
            }

            override fun onCancel() {
                LogUtil.i("SingEngineManager回调  onCancel: ")
                runOnUiThread {
                    // Cancelled recordings run the same stop animation as stopped ones.
                    recordingStopAnimation()
                }
            }

        })

        // 设置播放完成的回调
        SimplePlayer.getInstance(this).setOnCompletionListener(object : OnCompletionListener {
            // Every follow-mode playback end, whether page audio or the user's recording, goes
            // through here.
            override fun onComplete() {
                audioCompletedOnFollowMode()
            }
        })
    }


    /**
     * An entry is skipped only when one with the same bookContentId and the same readAudioKey is
     * already listed; keys are compared as they are at insertion, before an upload writes them.
     */
    fun saveNewFollowScore(currentResult: PicbookFollowResultBean) {
        if (mPicbookFollowResult.none { it.bookContentId == currentResult.bookContentId && it.readAudioKey == currentResult.readAudioKey }) {
            mPicbookFollowResult.add(currentResult)
        }
    }


    /**
     * Enables the play-recording button and picks the star animation from the score: above 80
     * gives picbook_star3, above 60 gives picbook_star2, anything else picbook_star1. E.g. 81
     * gives 3 stars, 80 gives 2, and 60 gives 1; the images folder and data.json come from that
     * name.
     */
    fun setEvaluationResultStar(evaluationResult: PicbookFollowResultBean) {
        setPlayRecordingButtonEnable()
        val imageName =
            "lottie/picbook_star${if (evaluationResult.score > 80) 3 else if (evaluationResult.score > 60) 2 else 1}"
        findViewById<LottieAnimationView>(R.id.lottie_star_play_recording_picbook_content_activity).apply {
            imageAssetsFolder = "$imageName/images"
            setAnimation("$imageName/data.json")
            playAnimation()
        }
    }

    /**
     * Plays the mic's stop segment 38–50 once and keeps the mic disabled until that segment ends
     * or is cancelled. A mic that is not animating and sits on frame 1 or 49 is left as it is.
     */
    fun recordingStopAnimation() {
        if (!findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).isAnimating
        ) {
            if (findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).frame == 1
            ) return
            if (findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).frame == 49
            ) return
        }
        findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).isEnabled =
            false
        // Cancelling stops a running start or loop segment before the stop segment is set.
        findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).cancelAnimation()

        findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).setMinAndMaxFrame(
            38,
            50
        )
        findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).apply {
            repeatCount = 0
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).removeAnimatorListener(
                        this
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).isEnabled =
                        true
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).removeAnimatorListener(
                        this
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_mic_picbook_content_activity).isEnabled =
                        true
                }
            })
            playAnimation()
        }
    }

    private fun startEvaluation() {
        // The page's sentence is the reference text for the recording; a null sentence is passed
        // as an empty string.
        SingEngineManager.get().startRecord(getCurrentPicbookContent().sentence ?: "", 1)
    }

    /**
     * Valid only after the first page selection has set mContentIndex.
     */
    fun getCurrentPicbookContent() = mPicbookContent[mContentIndex]

    /**
     * In read mode, and in follow mode while page audio plays, the play button's AnimationDrawable
     * is started, or stopped and reset to frame 0. While the user's recording plays, the
     * play-recording Lottie loops frames 2–20 instead and is parked on frame 1 when stopped, and
     * no drawable is changed.
     */
    fun playAnimOnPlaying(start: Boolean) {
        var imageButton = when (mContentMode) {
            READ -> {
                findViewById<AppCompatImageButton>(R.id.ib_read_play_picbook_content_activity)
            }
            FOLLOW -> {
                if (!isPlayRecording) {
                    findViewById<AppCompatImageButton>(R.id.ib_follow_play_picbook_content_activity)
                } else {
                    if (start) {
                        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).setMinAndMaxFrame(
                            2,
                            20
                        )
                        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).playAnimation()
                    } else {
                        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).setMinAndMaxFrame(
                            1,
                            1
                        )
                        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).frame =
                            1
                        findViewById<LottieAnimationView>(R.id.lottie_play_recording_picbook_content_activity).pauseAnimation()
                    }
                    null
                }
            }
            else -> {
                null
            }
        }
        val animDrawable = imageButton?.drawable
        if (animDrawable != null && animDrawable is AnimationDrawable) {
            if (start) {
                animDrawable.start()
            } else {
                animDrawable.stop()
                // 恢复第一帧
                animDrawable.selectDrawable(0)
            }
        }
    }

    /**
     * Resets the shared player and loads the current page's audio URL to play at once; clearing
     * isPlayRecording makes its completion count as page audio.
     */
    private fun playAudio() {
        LogUtil.i("播放绘本音频: url=${getCurrentPicbookContent().audioUrl}")
        runOnUiThread {
            SimplePlayer.getInstance(this).pause()
            SimplePlayer.getInstance(this).reset()
            isPlayRecording = false
            SimplePlayer.getInstance(this).autoPlayURL(getCurrentPicbookContent().audioUrl)
        }
    }

    private fun playLastRecording() {
        LogUtil.i("播放最后一次的录音: path=${mPicbookContent[mContentIndex].lastEvaluationResult?.readAudioLocalFilePath}")
        // Nothing plays if the page has no last result or its path is null or blank.
        mPicbookContent[mContentIndex].lastEvaluationResult?.readAudioLocalFilePath?.let {
            if (it.isNotBlank()) {
                playRecording(it)
            }
        }
    }

    /**
     * Called from the engine result and the play-recording button; isPlayRecording is set before
     * loading, so the next completion ends the page.
     */
    fun playRecording(readAudioLocalFilePath: String) {
        LogUtil.i("播放指定录音: readAudioLocalFilePath = [${readAudioLocalFilePath}]")
        runOnUiThread {
            SimplePlayer.getInstance(this).pause()
            SimplePlayer.getInstance(this).reset()
            isPlayRecording = true
            SimplePlayer.getInstance(this).autoPlayFile(readAudioLocalFilePath)
        }
    }

    /**
     * Counts the upload as pending before it starts and removes it from the count on success or
     * final error, so checkUploadingBeforeSubmit can wait for zero. On success the uploaded file
     * key is written into the same result object that is listed for submission.
     */
    fun uploadVoiceFile(result: PicbookFollowResultBean) {
        synchronized(this) { mVoiceUploadingNum++ }
        // 需要上传语音文件
        if (mUploadManager == null) {
            mUploadManager = UploadManager()
        }
        // Failures go through retryWhen with RetryWithDelay(2, 2000) before the error branch runs.
        mUploadManager?.upload(File(result.readAudioLocalFilePath!!), "inst_student_topic")
            ?.retryWhen(
                RetryWithDelay(2, 2000)
            )?.subscribe(
                {
                    LogUtil.d("uploadPicbookVoice2QN result=$result")
                    result.readAudioKey = it.fileKey
                    synchronized(this) { mVoiceUploadingNum-- }
                },
                {
                    LogUtil.e("uploadVoiceFile ${it.message}")
                    synchronized(this) { mVoiceUploadingNum-- }
                })
    }

    /**
     * Shows the progress dialog, then submits at once if no upload is pending. Otherwise it polls
     * every 200 ms for up to 20 checks (t = 0 to 19, the last at 3800 ms) and submits on the first
     * check that sees no pending upload, or on the last check in any case. E.g. uploads ending at
     * 450 ms are seen at t = 3 (600 ms).
     */
    private fun checkUploadingBeforeSubmit() {
        getProgressDialog("数据上传中", false).show()
        if (mVoiceUploadingNum != 0) {
            LogUtil.d("checkUploading mVoiceUploadNum=$mVoiceUploadingNum")
            // Set once submission starts, so takeWhile ends the polling on the next tick and
            // submission happens only once.
            var accepted = false
            Observable.interval(0, 200, TimeUnit.MILLISECONDS).take(20)
                .takeWhile(object : Predicate<Long> {
                    override fun test(t: Long): Boolean {
                        return !accepted
                    }
                }).subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        Log.d(TAG, "interval checkUploadingBeforeSubmit t=$t")
                        // 上传全部完成或最后一次检查时提交
                        if (mVoiceUploadingNum == 0 || t == 20 - 1L) {
                            accepted = true
                            submitPicbookFollowRecording()
                        }
                    }
                })
        } else {
            submitPicbookFollowRecording()
        }
    }


}

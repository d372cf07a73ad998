/*
 * Hosts a player screen with an audio page, a video page or both, chosen from the study status and
 * task type in the launching intent. onCreate reads those extras, builds the fragments into a
 * ViewPager2, fetches the content and passes it to every fragment that exists. In "study" mode a
 * task summary from the server controls two things: whether the user can move to the video page
 * before listening is done, and a gift button that submits the daily task for a coin reward. The
 * fragments report progress back through the OnFragmentInteractionListener callbacks, which set
 * the completion flags and post TaskSummaryUpdateEvent. Voice prompts pause the shared PlayManager
 * and resume it afterwards. Opening the challenge page sets a flag that onNewIntent later consumes
 * to return to the audio page and restart playback.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.TaskSummaryUpdateEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.CoinAnim
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.media.bean.MediaStudyEntity
import com.telrilio.parent.module.study.LessonType
import com.telrilio.parent.module.study.bean.TaskSummary
import com.telrilio.parent.module.study.model.StudyModel
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.utils.OnPromptListener
import com.telrilio.parent.utils.PromptWithVoiceUtil
import com.telrilio.parent.utils.log.LogUtil
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible
import com.melmemex.widget.ProgressDialog
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_media.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import org.greenrobot.eventbus.EventBus

/**
 * @description: 播放页面
 */
class MediaActivity : BaseActivity(), OnFragmentInteractionListener {

    /**
     * Set only in initFrags, and stays null when the status and task type do not include that
     * page, so every use goes through a safe call.
     */
    var mAudioFrag: AudioPlayFrag? = null
    var mVideoFrag: VideoPlayFrag? = null
    /**
     * Pages in display order: the audio page at index 0 and the video page at index 1 when both
     * exist. The pager adapter returns these same instances instead of creating new ones.
     */
    val mFrags = mutableListOf<Fragment>()

    /*
       是否被打断
        */
    var mInterrupt = false

    /*
    音频任务完成
     */
    var mAudioTaskFinished: Boolean = false
    /**
     * Listening goal in seconds, replaced by goalListenDuration from the task summary. The
     * locked-tab prompt divides it by 60 with integer division, so 180 reads as 3 minutes and 150
     * as 2.
     */
    var mAudioTaskTargetDuration = 180
    /*
        每日任务视频任务完成
         */
    var mDailyTaskFinished: Boolean = false
    /*
    每日任务领取奖励
     */
    var mDailyTaskGiftReceived = false

    /**
     * Lazy, so the extra is read and parsed once, on first use. Only the review content request
     * reads it.
     */
    val mLessonType: LessonType by lazy { LessonType.parse(intent.getStringExtra("lessonType")) }


    /*
    从每日挑战页面回来之后需要自动开始播放音乐
     */
    var mNeedResumeAudioPlayByListenEvent = false
    /**
     * Number of coins passed to the reward animation. This default holds until a task summary
     * replaces it.
     */
    var coinQuantity = 20

    companion object {
        /**
         * Packs the arguments into extras that onCreate and the lazy properties read back by the
         * same keys. A renamed key on either side silently falls back to the reader's default.
         */
        fun start(context: Context,
                  instStudentCourseId: Int,
                  studyStatus: String,
                  taskType: String,
                  uniqueId: String = "",
                  courseLessonId: Int = 0,
                  lessonTypeStr: String = LessonType.FORMAL.value) {
            val intent = Intent(context, MediaActivity::class.java)
            intent.putExtra("student_course_id", instStudentCourseId)
            intent.putExtra("taskType", taskType)
            intent.putExtra("studyStatus", studyStatus)
            intent.putExtra("taskUniqueid", uniqueId)
            intent.putExtra("courseLessonId", courseLessonId)
            intent.putExtra("lessonType", lessonTypeStr)
            context.startActivity(intent)
        }
    }

    /*
    各个参数定义区域
     */
    val FRAGMENT_AUDIO_KEY: String = "fragment_key_audio"
    val FRAGMENT_VIDEO_KEY: String = "fragment_key_video"
    /**
     * Replaced in onCreate. initFrags acts on "study", "review" and "not_started"; any other value
     * leaves no pages, and the activity finishes.
     */
    var mStudyStatus: String = "study"//默认值
    var mTaskStepType = "听"//默认值
    var mInstStudentCourseId: Int = 0
    val mCourseLessonId: Int by lazy { intent.getIntExtra("courseLessonId", 0) }

    /**
     * Once the challenge page has been opened, the flag stays set until the next onNewIntent,
     * which jumps to the audio page without animation and dispatches playback.
     */
    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "onNewIntent")
        super.onNewIntent(intent)
        if (mNeedResumeAudioPlayByListenEvent) {
            // The flag is cleared before the jump so a later intent does not jump again. Passing
            // false to setCurrentItem switches to the audio page without the scroll animation.
            mNeedResumeAudioPlayByListenEvent = false
            viewPager.setCurrentItem(0, false)
            PlayManager.getInstance(this).dispatch()
        }
    }

    /**
     * Listening is done, so the pager becomes swipeable and tab clicks are allowed. The posted
     * event carries the lesson id from the launching intent.
     */
    override fun onAudioTaskFinished() {
        mAudioTaskFinished = true
        viewPager.isUserInputEnabled = true
        EventBus.getDefault().post(TaskSummaryUpdateEvent(mCourseLessonId))
    }


    override fun onVideoTaskFinished() {
        mDailyTaskFinished = true
        LogUtil.d("每日任务视频任务完成，mTodayTaskReceived=${mDailyTaskGiftReceived}${if (!mDailyTaskGiftReceived) "开始摇摆" else "已经领取过"}")
        // This is the same shake condition getTaskSummary uses: the reward has not been taken and
        // the listen-event animation is hidden.
        if (!mDailyTaskGiftReceived && !MyApp.getInstance().mListenEventShow) {
            iv_gift.startShake()
        }
        EventBus.getDefault().post(TaskSummaryUpdateEvent(mCourseLessonId))
    }

    /**
     * Pins the gift to the bottom-right with a 16dp right margin and a bottom margin of half the
     * reported height minus 65 raw pixels. For example, a height of 600 gives a bottom margin of
     * 235px.
     */
    override fun onGiftPositionArea(height: Int) {
        val layoutParams  = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity  =Gravity.RIGHT or Gravity.BOTTOM
        layoutParams.setMargins(0,0, ConvertUtils.dp2px(16f),height/2 - 65)
        iv_gift.layoutParams = layoutParams
        if (!MyApp.getInstance().mListenEventShow)iv_gift.visibility = View.VISIBLE
    }

    /**
     * The extras must be read before initFrags, which branches on them. getMediaData runs after
     * initFrags because it pushes data into the fragment references that initFrags creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        mStudyStatus = intent.getStringExtra("studyStatus")
        mTaskStepType = intent.getStringExtra("taskType")
        mInstStudentCourseId = intent.getIntExtra("student_course_id", 0)
        initView()
        initFrags()
        getMediaData()
        toggleListenEventState()

    }

    /**
     * "study" builds both pages, locks swiping and requests the task summary. "review" builds only
     * the page matching "听" or "看". "not_started" finishes the activity. The page count then
     * decides between the tab bar and a plain title.
     */
    private fun initFrags() {
        when (mStudyStatus) {
            "study" -> {
                mAudioFrag = AudioPlayFrag.newInstance(mInstStudentCourseId, mStudyStatus, mTaskStepType == "听", intent.getStringExtra("taskUniqueid"))
                mAudioFrag?.let { mFrags.add(it) }
                mVideoFrag = VideoPlayFrag.newInstance(mInstStudentCourseId, intent.getStringExtra("taskUniqueid"))
                mVideoFrag?.let { mFrags.add(it) }
                // Stays locked until getTaskSummary or onAudioTaskFinished reports that listening
                // is complete.
                viewPager.isUserInputEnabled = false
                getTaskSummary()
            }
            "review" -> {
                if (mTaskStepType == "听") {
                    mAudioFrag = AudioPlayFrag.newInstance(mInstStudentCourseId, mStudyStatus, true, intent.getStringExtra("taskUniqueid"))
                    mAudioFrag?.let { mFrags.add(it) }
                } else if (mTaskStepType == "看") {
                    mVideoFrag = VideoPlayFrag.newInstance(mInstStudentCourseId, intent.getStringExtra("taskUniqueid"))
                    mVideoFrag?.let { mFrags.add(it) }
                }

            }
            "not_started" -> {
                ToastUtil.toast(this, "状态异常")
                finish()
            }
        }
        when {
            // With two pages, the tab bar replaces the title. Every pager scroll and selection
            // event is forwarded to the indicator so the tabs follow the pager.
            mFrags.size == 2 -> {
                magic_indicator.switchVisible(true)
                tv_title.switchVisible(false)
                initMagicIndicator()
                // Keeps the neighbouring page created, so with two pages both fragments stay alive
                // while the user switches between them.
                viewPager.offscreenPageLimit = 1
                viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrollStateChanged(state)
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrolled(position, positionOffset, positionOffsetPixels)
                    }

                    override fun onPageSelected(position: Int) {
                        findViewById<MagicIndicator>(R.id.magic_indicator).onPageSelected(position)
                    }
                })
            }

            mFrags.size == 1 -> {
                tv_title.switchVisible(true)
                magic_indicator.switchVisible(false)
            }

            else -> {
                ToastUtil.toast(this, "状态异常")
                finish()
            }
        }

        // The adapter hands out the fragments already stored in mFrags, which is why mAudioFrag
        // and mVideoFrag point to the live pages.
        viewPager.adapter = (object : FragmentStateAdapter(this) {
            override fun getItemCount() = mFrags.size
            override fun createFragment(position: Int): Fragment {
                return mFrags[position]
            }
        })

        // A "看" task in study mode opens directly on the video page. Setting the item in code
        // works even while user swiping is disabled.
        if (mStudyStatus == "study" && mTaskStepType == "看") {
            viewPager.currentItem = 1//每日任务直接展示右侧
        }
    }

    /**
     * Builds two fixed tabs, each inflated from its own left or right layout. Selecting a tab
     * switches its text to white and its background to the selected drawable; deselecting restores
     * the yellow text. getIndicator returns null, so no indicator line is drawn.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return 2
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val titleView = CommonPagerTitleView(context)
                val rootView = if (index == 0) {
                    LayoutInflater.from(context).inflate(R.layout.layout_media_pager_title_left, null)
                } else {
                    LayoutInflater.from(context).inflate(R.layout.layout_media_pager_title_right, null)
                }
                val tvTitle = rootView.findViewById<View>(com.telrilio.parent.myx.R.id.tv_title) as TextView
                titleView.setContentView(rootView)
                titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        tvTitle.setTextColor(Color.WHITE)
                        if (index == 0) {
                            tvTitle.setBackgroundResource(R.drawable.bg_indicator_media_left_select)
                        } else {
                            tvTitle.setBackgroundResource(R.drawable.bg_indicator_media_right_select)
                        }
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tvTitle.setTextColor(ContextCompat.getColor(this@MediaActivity, R.color.yellow_light))
                        if (index == 0) {
                            tvTitle.setBackgroundResource(R.drawable.bg_indicator_media_left_unselect)
                        } else {
                            tvTitle.setBackgroundResource(R.drawable.bg_indicator_media_right_unselect)
                        }
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }
                }
                // Every tab click is gated by mAudioTaskFinished, including the audio tab. While
                // listening is unfinished, the click plays a voice prompt quoting the goal in
                // whole minutes.
                titleView.setOnClickListener {
                    if (mAudioTaskFinished) {
                        viewPager.setCurrentItem(index)
                    } else {
                        showPrompt("听满${mAudioTaskTargetDuration / 60}分钟课堂录音，才可以看原版动画哦~", "sound/today_task_not_finished_listen.m4a")
                    }
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        magic_indicator.navigator = commonNavigator
    }

    /**
     * "study" gets a list and gives it to both fragments. "review" gets a single entity, which is
     * wrapped in a list, or becomes an empty list when null. Both requests are bound to DESTROY,
     * so no callback reaches a destroyed activity. Other statuses fetch nothing.
     */
    private fun getMediaData() {
        if (mStudyStatus == "study") {
            Repository.studyApi
                    .getStudyContent(mInstStudentCourseId)
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<List<MediaStudyEntity>>() {
                        override fun onSuccess(t: List<MediaStudyEntity>) {
                            mAudioFrag?.setupData(t)
                            mVideoFrag?.setupData(t)
                        }
                    })
        } else if (mStudyStatus == "review") {
            Repository.studyApi
                    .getReviewContent(mCourseLessonId, mLessonType.value, mInstStudentCourseId)
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<MediaStudyEntity>() {
                        override fun onSuccess(t: MediaStudyEntity?) {
                            mAudioFrag?.setupData(if (t != null) listOf(t) else emptyList())
                            mVideoFrag?.setupData(if (t != null) listOf(t) else emptyList())
                        }
                    })
        }

    }

    private fun initView() {
        iv_back.setOnClickListener { onBackPressed() }

        // The received flag is checked first, so a gift that was already collected is never
        // submitted again. Otherwise the click submits if the task is done, or plays the
        // not-finished prompt.
        iv_gift.setOnClickListener {
            if (mDailyTaskGiftReceived) {
                showPrompt("今天已经领过了，明天再来吧~", "sound/today_task_coin_received.m4a")
                return@setOnClickListener
            }
            if (mDailyTaskFinished) {
                //每日任务完成，提交后台，后台颁发金币
                submitTodayTaskFinish(mInstStudentCourseId)
            } else {
                //每日任务未完成
                showPrompt("完成任务才可以领取金币哦~", "sound/today_task_not_finished.m4a")
            }
        }
    }

    private fun toggleListenEventState() {
        // Shows the event animation only when the app-wide flag is on. It stays hidden for a "看"
        // review, whose only page is video.
        if (MyApp.getInstance()
                        .mListenEventShow
                && !(mStudyStatus == "review" && mTaskStepType == "看")
        ) {
            lav_event_media.switchVisible(true)
            lav_event_media.playAnimation()
            lav_event_media.setOnClickListener {
                // Ignores rapid repeated taps so the challenge page does not open twice.
                if (ButtonUtils.isFastDoubleClick()) return@setOnClickListener
                val playManager = PlayManager.getInstance(this)
                if (playManager.isPlaying) PlayManager.getInstance(this).pause()

                // Set before the challenge page opens so that onNewIntent restarts audio on
                // return. The user's token is appended to the page address.
                mNeedResumeAudioPlayByListenEvent = true
                WebViewActivity.start(this, Constant.StaticHtml.STUDY_CHALLENGE + UserManager.getToken())
            }
        }
    }

    /**
     * Places the gift by screen density: a density of 2 or less gives a 50dp bottom margin,
     * anything higher gives 100dp. The right margin is always 16dp, and the gift is made visible.
     */
    private fun calculateMargin() {
        /*
        根据屏幕密度调整底部边距
         */
        val density = ScreenUtils.getScreenDensity()
        val layoutParams = FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        if (density <= 2){
            layoutParams.setMargins(0,0, ConvertUtils.dp2px(16f), ConvertUtils.dp2px(50f))
        }else{
            layoutParams.setMargins(0,0, ConvertUtils.dp2px(16f), ConvertUtils.dp2px(100f))
        }
        layoutParams.gravity  = Gravity.RIGHT or Gravity.BOTTOM
        iv_gift.layoutParams = layoutParams
        iv_gift.visibility = View.VISIBLE
    }

    private fun handleMusicInterrupt() {
        // Records the pause in mInterrupt only when something was actually playing, so
        // handleMusicResume restarts only playback that this class paused.
        if (PlayManager.getInstance(this).isPlaying) {
            mInterrupt = true
            PlayManager.getInstance(this).pause()
        }
    }

    private fun handleMusicResume() {
        if (mInterrupt) {
            mInterrupt = false
            PlayManager.getInstance(this).resume()
        }
    }

    /*
    负责语音提醒的逻辑处理
     */
    fun showPrompt(prompt: String, assertName: String) {
        // The prompt's onPre and onEnd hooks bracket the voice clip: music is paused before the
        // clip and resumed after it ends.
        PromptWithVoiceUtil.Builder(this)
                .prompt(prompt)
                .voiceAssertName(assertName)
                .voicePlayListener(object : OnPromptListener {
                    override fun onPre() {
                        handleMusicInterrupt()
                    }

                    override fun onEnd() {
                        handleMusicResume()
                    }
                })
                .build()
                .show()
    }

    /**
     * 任务数据
     */
    private fun getTaskSummary() {
        // Requested only in "study" mode. The listen-completion flag both fills mAudioTaskFinished
        // and sets pager swiping, and the summary is also passed to the audio fragment. A null
        // summary or a failed request finishes the activity.
        Repository.studyApi.getTaskSummary(mInstStudentCourseId)
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<TaskSummary>() {
                    override fun onSuccess(t: TaskSummary?) {
                        if (t != null) {
                            LogUtil.d("任务概要=$t")
                            mAudioTaskFinished = t.listenCompletedFlag
                            mAudioTaskTargetDuration = t.goalListenDuration
                            viewPager.isUserInputEnabled = mAudioTaskFinished
                            mDailyTaskFinished = t.completedFlag
                            mDailyTaskGiftReceived = t.receivedFlag
                            coinQuantity = t.coinQuantity
                            // Shakes the gift when the task is done but the reward is still
                            // unclaimed, unless the listen-event animation is showing.
                            if (mDailyTaskFinished && !mDailyTaskGiftReceived) {
                                if (!MyApp.getInstance().mListenEventShow) iv_gift.startShake()
                            }
                            mAudioFrag?.onTaskSummary(t)
                        }else{
                            ToastUtil.toast(this@MediaActivity,"数据异常")
                            finish()
                        }
                    }

                    override fun onFail(throwable: Throwable) {
                        super.onFail(throwable)

                        finish()
                    }
                })
    }

    /**
     * Shows a progress dialog during the request. On success it marks the gift received, posts the
     * update event with true as its second argument, plays the coin animation with coinQuantity
     * and stops the shake.
     */
    fun submitTodayTaskFinish(instStudentCourseId: Int) {
        StudyModel.submitTodayTaskFinish(instStudentCourseId)
                .subscribe(object : BaseSubscriber<Any>(ProgressDialog.Builder(this).build()) {
                    override fun onSuccess(t: Any?) {
                        LogUtil.d("每日任务完成提交成功=${t}")
                        mDailyTaskGiftReceived = true
                        EventBus.getDefault().post(TaskSummaryUpdateEvent(mCourseLessonId, true))

                        CoinAnim(this@MediaActivity).showAnim(coinQuantity)

                        iv_gift?.stopShake()
                    }
                })
    }


    override fun onResume() {
        super.onResume()
        // Resumes the event animation only if toggleListenEventState made it visible, which pairs
        // with the pause in onPause.
        if (lav_event_media != null && lav_event_media.visibility == View.VISIBLE) {
            lav_event_media?.resumeAnimation()
        }


    }

    override fun onPause() {
        super.onPause()
        if (lav_event_media != null && lav_event_media.visibility == View.VISIBLE) {
            lav_event_media?.pauseAnimation()
        }
    }

    /**
     * Calls super first, then stops the shared player and notifies the audio fragment.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        PlayManager.getInstance(this).stop()
        mAudioFrag?.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only fragments currently added are stored, because FragmentManager.putFragment throws
        // for a fragment that is not attached to that manager.
        if (mAudioFrag != null && mAudioFrag!!.isAdded) {
            supportFragmentManager.putFragment(outState, FRAGMENT_AUDIO_KEY, mAudioFrag!!)
        }

        if (mVideoFrag != null && mVideoFrag!!.isAdded) {
            supportFragmentManager.putFragment(outState, FRAGMENT_VIDEO_KEY, mVideoFrag!!)
        }

        super.onSaveInstanceState(outState)
    }


}

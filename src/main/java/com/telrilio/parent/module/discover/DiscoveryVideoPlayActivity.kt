/*
 * Plays one video through the shared ExoPlayerHelper player and lists up to three recommendation
 * groups under it in a single adapter. onCreate and onNewIntent first settle mVideoId and
 * mPageType, then start four independent requests: the detail request loads the video, and each
 * list request replaces its own group in the adapter. Only page type 8 loads the star detail into
 * mStarVideoInfoBean, and the like, share and view-count controls all read that field. Playback
 * pauses in onPause and is released only when the activity is destroyed for good, not on a
 * configuration change.
 */
package com.telrilio.parent.module.discover

import com.melmemex.OnChildClickListener
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.DiscoveryVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.DiscoveryVideoInfoBean
import com.telrilio.parent.module.discover.bean.StarVideoInfoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.telrilio.parent.module.share.AppShareDialog
import com.telrilio.parent.module.share.ShareInfo
import com.telrilio.parent.module.share.ShareManager
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.exoplayer.MyPlayerView
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_video_play_discovery.*

import org.greenrobot.eventbus.EventBus

class DiscoveryVideoPlayActivity : BaseActivity() {


    /**
     * Id sent with the detail, list, like and play-trigger requests. handleIntent falls back to -1
     * when the extra is missing, so 0 is only seen before the intent is read.
     */
    private var mVideoId: Int = 0
    /**
     * Page type. 8 selects the star detail path, and each of 6, 7 and 8 marks which recommendation
     * group counts as related to the current video and is asked for with mVideoId.
     */
    private var mPageType: Int = 6
    /**
     * Position saved across recreation. The next detail success passes it to loadVideo once and
     * then sets it to 0, so later loads start at 0.
     */
    private var mRestorePosition: Long = 0L
    /**
     * Holds the recommendation groups. Each group is a DiscoveryEntity whose type is 6, 7 or 8,
     * and removeDataByType finds a group by that type.
     */
    private val mDiscoveryVideoDetailAdapter: DiscoveryAdapter by lazy {
        DiscoveryAdapter()
    }
    /**
     * Set only by the type-8 detail request. It is null until that request succeeds, and the like,
     * share and count handlers read it.
     */
    var mStarVideoInfoBean: StarVideoInfoBean? = null

    companion object {
        //播放器相关信息
        const val TAG_CURRENT_POSITION = "tag_current_position"

        //启动Activity
        fun start(context: Context, videoId: Int, type: Int = 6) {
            // The extra keys must match the ones read in handleIntent and written in
            // onSaveInstanceState. The type defaults to 6 when the caller gives none.
            val intent = Intent(context, DiscoveryVideoPlayActivity::class.java)
            intent.putExtra("discovery_videoid", videoId)
            intent.putExtra("discovery_type", type)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play_discovery)

        // Restores the playback position that onSaveInstanceState stored under
        // TAG_CURRENT_POSITION, once the video is loaded again.
        if (savedInstanceState != null) {
            val position = savedInstanceState.getLong(TAG_CURRENT_POSITION)
            mRestorePosition = position

            // On restore the ids come from the saved bundle, not the intent, with the same
            // fallbacks of -1 and 6.
            mVideoId = savedInstanceState.getInt("discovery_videoid", -1)
            mPageType = savedInstanceState.getInt("discovery_type", 6)

        } else {
            // The intent is read only on a fresh start. On restore the same data requests
            // below still run.
            handleIntent(intent)
        }
        // Views and listeners are set up before the requests start, because the request callbacks
        // write into these views. initVideoView also attaches the player before getVideoDetail
        // asks the helper to load a video.
        initVideoView()
        initRecyclerView()
        initView()
        getVideoDetail()
        getIdeaRandomList()
        getEffectRandomList()
        getStarRandomList()

    }

    /**
     * Runs the same four requests for the new intent's id and type. Each list callback removes its
     * old group before adding, so groups are replaced rather than duplicated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
        getVideoDetail()
        getIdeaRandomList()
        getEffectRandomList()
        getStarRandomList()

    }

    fun handleIntent(intent: Intent?) {

        // A null intent or missing extras give type 6 and id -1.
        mPageType = intent?.getIntExtra("discovery_type", 6) ?: 6
        Log.d(TAG, "handleIntent mPageType=$mPageType")

        mVideoId = intent?.getIntExtra("discovery_videoid", -1) ?: -1
    }

    /**
     * Attaches the shared player to this screen's view before any load.
     */
    fun initVideoView() {
        ExoPlayerHelper.attachPlayer(playerView)
        playerView.init(false, this)
        playerView.setOnVideoScreenChangeListener(object : MyPlayerView.VideoScreenChangeListener {
            override fun onVideoScreenChanged(isFullscreen: Boolean) {
                // The fullscreen share and praise controls appear only in fullscreen on a type-8
                // page. Leaving fullscreen always hides them.
                if (isFullscreen) {
                    if (mPageType == 8) {
                        switchVisible(playerView.findViewById<View>(R.id.iv_exo_video_share) as ImageView, true)
                        switchVisible(playerView.findViewById<View>(R.id.tv_exo_video_praise) as TextView, true)
                    } else {
                        switchVisible(playerView.findViewById<View>(R.id.iv_exo_video_share) as ImageView, false)
                        switchVisible(playerView.findViewById<View>(R.id.tv_exo_video_praise) as TextView, false)
                    }
                } else {
                    switchVisible(playerView.findViewById<View>(R.id.iv_exo_video_share) as ImageView, false)
                    switchVisible(playerView.findViewById<View>(R.id.tv_exo_video_praise) as TextView, false)
                }
            }
        })
    }

    private fun initRecyclerView() {
        // Handles clicks on a group's own views. Only tv_more acts, opening the full list screen
        // that matches the group type. The handler returns true whenever the position has an item,
        // even when nothing is opened.
        mDiscoveryVideoDetailAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mDiscoveryVideoDetailAdapter.getItem(position)
            var result = false
            item?.also {
                result = true
                if (view.id == com.telrilio.parent.myx.R.id.tv_more) {
                    when (item.type) {
                        6 -> {
                            DiscoveryIdeaListActvity.start(this)
                        }
                        7 -> {
                            DiscoveryEffectListActvity.start(this)
                        }
                        8 -> {
                            DiscoveryStarListActivity.start(this)
                        }
                    }
                }
            }
            result
        }

        // Handles a tap on a video card inside a group by opening this activity again with that
        // card's id and the group's type. Star groups take starVideoId, and the other groups take
        // discoveryVideoId.
        mDiscoveryVideoDetailAdapter.onInnerChildClickListener = OnChildClickListener { _, view, groupPosition, childPosition ->
            val item = mDiscoveryVideoDetailAdapter.getItem(groupPosition)
            var result = false
            item?.also {
                result = true
                when (item.type) {
                    6 -> {
                        item.ideaVideoDatas?.let {
                            DiscoveryVideoPlayActivity.start(this, it.get(childPosition).discoveryVideoId, item.type)
                        }
                    }
                    7 -> {
                        item.effectVideoDatas?.let {
                            DiscoveryVideoPlayActivity.start(this, it.get(childPosition).discoveryVideoId, item.type)
                        }
                    }
                    8 -> {
                        item.starVideoDatas?.let {
                            DiscoveryVideoPlayActivity.start(this, it.get(childPosition).starVideoId, item.type)
                        }
                    }
                }
            }
            result
        }
        // Spaces the groups 10dp apart, converted to pixels for the device density.
        rv_discovery_video_detail.init(LinearLayoutManager(this), mDiscoveryVideoDetailAdapter)
                .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f)))
    }

    /**
     * Wires the page controls and the fullscreen overlay controls to the same like and share
     * actions, so both stay in step through setLikeStata.
     */
    private fun initView() {
        //明星树莓点赞
        tv_discovery_video_praise.setOnClickListener {
            // Requests the opposite of the current likeFlag. With no star detail loaded, the
            // request is a like.
            toggleLike(!(mStarVideoInfoBean != null && mStarVideoInfoBean!!.likeFlag))
        }

        tv_discovery_video_share.setOnClickListener {
            // Sharing needs both the star detail and its shareUrl. Otherwise the tap does nothing.
            mStarVideoInfoBean?.let {
                it.shareUrl?.let { it1 -> shareVideoUrl(it1) }
            }

        }

        playerView.findViewById<ImageView>(R.id.iv_exo_video_share).setOnClickListener {
            mStarVideoInfoBean?.let {
                it.shareUrl?.let { it1 -> shareVideoUrl(it1) }
            }
        }

        //播放页点赞
        playerView.findViewById<TextView>(R.id.tv_exo_video_praise).setOnClickListener {
            toggleLike(!(mStarVideoInfoBean != null && mStarVideoInfoBean!!.likeFlag))
        }


    }

    /**
     * Runs each time the window regains focus, for example after the share dialog closes. It
     * applies the transparent, light-content status bar again and hides it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        SystemUIUtils.hideStateBar(this)
    }

    /**
     * Pauses the shared player whenever the screen leaves the foreground. Nothing here resumes it.
     */
    override fun onPause() {
        super.onPause()
        ExoPlayerHelper.pause()
    }


    /**
     * Picks the detail request by page type. Only the type-8 branch stores the bean, refreshes the
     * like state and reports a play.
     */
    private fun getVideoDetail() {
        if (mPageType == 8) {
            // layout_communication is shown only for type 8 and hidden for every other type at
            // 253.
            layout_communication.visibility = View.VISIBLE
            DiscoveryModel.getStarVideoDetail(mVideoId).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<StarVideoInfoBean>() {

                        override fun onSuccess(t: StarVideoInfoBean?) {
                            mStarVideoInfoBean = t
                            tv_discovery_video_title.text = "${mStarVideoInfoBean?.name}"
                            tv_discovery_video_intro.text = "${mStarVideoInfoBean?.intro}"
                            tv_discovery_video_viewcount.text = "观看次数" + "${mStarVideoInfoBean?.playCount}"

                            //播放器
                            playerView.findViewById<TextView>(R.id.tv_exo_video_title).text = "${mStarVideoInfoBean?.name}"

                            setLikeStata()
                            val url = t?.videoUrl ?: ""
                            // Starts playback at the saved position and then clears it at 247, so
                            // a later onNewIntent load starts at 0.
                            ExoPlayerHelper.loadVideo(url, false, 1f, mRestorePosition, true)
                            mRestorePosition = 0L

                            // Runs only after the star detail arrives, so the displayed count
                            // builds on the fetched playCount.
                            uploadTrigger()
                        }
                    })
        } else {
            layout_communication.visibility = View.GONE
            DiscoveryModel.getDiscoveryrVideoDetail(mVideoId).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseSubscriber<DiscoveryVideoInfoBean>() {

                        override fun onSuccess(t: DiscoveryVideoInfoBean?) {
                            tv_discovery_video_title.text = "${t?.name}"
                            tv_discovery_video_intro.text = "${t?.intro}"

                            //播放器
                            playerView.findViewById<TextView>(R.id.tv_exo_video_title).text = "${t?.name}"

                            val url = t?.videoUrl ?: ""
                            ExoPlayerHelper.loadVideo(url, false, 1f, mRestorePosition, true)
                            mRestorePosition = 0L
                        }
                    })
        }
    }

    /**
     * Stores the player's current position with the id and type under the same keys that onCreate
     * reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(TAG_CURRENT_POSITION, ExoPlayerHelper.currentPosition)
        outState.putInt("discovery_videoid", mVideoId)
        outState.putInt("discovery_type", mPageType)
    }

    override fun onBackPressed() {
        // In fullscreen, Back goes to the player so it can leave fullscreen, and the activity
        // stays open.
        if (playerView.mIsFullscreen) {
            playerView.onBackPressed(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a rotation or other configuration change the player is kept, and the new instance
        // attaches it again in initVideoView. Any other destroy releases it.
        if (!isChangingConfigurations) {
            onExitPage()
        }
    }

    fun onExitPage() {
        ExoPlayerHelper.release()
    }

    /**
     * The idea list is always fetched with 2 as its first argument. mVideoId is added only when
     * the page type is 6.
     */
    private fun getIdeaRandomList() {
        //明星树莓类型也获取数据
        val getIdeaRandomListApi = if (mPageType == 6) {
            DiscoveryModel.getIdeaRandomList(2, mVideoId)
        } else {
            DiscoveryModel.getIdeaRandomList(2)
        }

        getIdeaRandomListApi.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {

                    override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                        // The old group is removed first. A null or empty result leaves no idea
                        // group, and notifyDataChanged runs either way.
                        mDiscoveryVideoDetailAdapter.removeDataByType(6)
                        if (!t.isNullOrEmpty()) {
                            // The group is appended, so the group order follows the order in which
                            // the three responses arrive. On a type-7 page, for example, this
                            // group is titled 教学理念 with a last argument of 6, while on a type-6
                            // page it is titled 相关推荐 with 0.
                            mDiscoveryVideoDetailAdapter.data.add(DiscoveryEntity(6,
                                    if (mPageType == 6) "相关推荐" else "教学理念",
                                    false,
                                    false,
                                    null,
                                    null,
                                    null,
                                    t as MutableList<DiscoveryVideoBean>,
                                    null,
                                    null,
                                    if (mPageType == 6) 0 else 6))
                        }
                        mDiscoveryVideoDetailAdapter.notifyDataChanged()
                    }
                })

    }

    private fun getEffectRandomList() {
        // Same pattern as the idea list: mVideoId is sent only on a type-7 page.
        val getIdeaRandomListApi = if (mPageType == 7) DiscoveryModel.getEffectRandomList(2, mVideoId) else DiscoveryModel.getEffectRandomList(2)

        getIdeaRandomListApi.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {

                    override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                        // Replaces the effect group, or leaves it removed when the result is null
                        // or empty.
                        mDiscoveryVideoDetailAdapter.removeDataByType(7)
                        if (!t.isNullOrEmpty()) {
                            mDiscoveryVideoDetailAdapter.data.add(DiscoveryEntity(7,
                                    if (mPageType == 7) "相关推荐" else "级别效果",
                                    false,
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    t as MutableList<DiscoveryVideoBean>,
                                    null,
                                    if (mPageType == 7) 0 else 7))
                        }
                        mDiscoveryVideoDetailAdapter.notifyDataChanged()
                    }
                })
    }

    private fun getStarRandomList() {
        // Same pattern again, with mVideoId sent only on a type-8 page.
        val getIdeaRandomListApi = if (mPageType == 8) DiscoveryModel.getStarRandomList(2, mVideoId) else DiscoveryModel.getStarRandomList(2)

        getIdeaRandomListApi.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {

                    override fun onSuccess(t: List<StarWorksVideoBean>?) {
                        mDiscoveryVideoDetailAdapter.removeDataByType(8)
                        if (!t.isNullOrEmpty()) {
                            mDiscoveryVideoDetailAdapter.data.add(DiscoveryEntity(8,
                                    if (mPageType == 8) "相关推荐" else "明星作品",
                                    false,
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    t as MutableList<StarWorksVideoBean>,
                                    if (mPageType == 8) 0 else 8))
                        }
                        mDiscoveryVideoDetailAdapter.notifyDataChanged()
                        // NoMoreLoad is called only here, after the star list's response, whether
                        // or not it had data.
                        mDiscoveryVideoDetailAdapter.NoMoreLoad()
                    }
                })
    }

    /**
     * Local state changes only after the server call succeeds. A failure leaves the flag and count
     * as they were.
     */
    private fun toggleLike(like: Boolean) {

        val likeApi = if (like) {
            DiscoveryModel.videoLike(mVideoId)
        } else {
            DiscoveryModel.videoCancelLike(mVideoId)
        }

        likeApi.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {

                    override fun onSuccess(t: Any?) {
                        mStarVideoInfoBean?.likeFlag = like
                        if (mStarVideoInfoBean != null) {
                            if (like) {
                                // The count is adjusted locally, not fetched again. For example, 5
                                // likes becomes 6 on like, or 4 on unlike. A null count is counted
                                // as 0.
                                mStarVideoInfoBean?.likeCount = (mStarVideoInfoBean?.likeCount ?: 0) + 1
                            } else {
                                mStarVideoInfoBean?.likeCount = (mStarVideoInfoBean?.likeCount ?: 0) - 1
                            }
                        }
                        setLikeStata()
                    }
                })
    }


    /**
     * Writes the count to both the page label and the fullscreen label, showing 0 when no star
     * detail is loaded. The filled or outlined icon pair follows likeFlag.
     */
    fun setLikeStata() {
        val likeCount = mStarVideoInfoBean?.likeCount ?: 0
        tv_discovery_video_praise.text = "" + likeCount
        playerView.findViewById<TextView>(R.id.tv_exo_video_praise).text = "" + likeCount
        if (mStarVideoInfoBean != null && mStarVideoInfoBean!!.likeFlag) {
            tv_discovery_video_praise.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_discovery_video_praise_enable), null, null, null)
            playerView.findViewById<TextView>(R.id.tv_exo_video_praise).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_praise_video_fullscreen_active), null, null, null)

        } else {
            tv_discovery_video_praise.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_discovery_video_praise_disable), null, null, null)
            playerView.findViewById<TextView>(R.id.tv_exo_video_praise).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_praise_video_fullscreen_normal), null, null, null)
        }
    }

    private fun uploadTrigger() {
        DiscoveryModel.triggerStarVideoPlay(mVideoId).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {

                    override fun onSuccess(t: Any?) {
                        // Shows the fetched playCount plus one without fetching it again, so 41
                        // displays as 42. A null playCount counts as 0.
                        val viewCount = (mStarVideoInfoBean?.playCount ?: 0) + 1
                        tv_discovery_video_viewcount.text = "观看次数" + viewCount
                        // Posts DiscoveryVideoWatched with the id and the new count on the default
                        // EventBus.
                        EventBus.getDefault().post(DiscoveryVideoWatched(mVideoId, viewCount))
                    }
                })
    }

    //弹出分享面板
    private val appShareDialog: AppShareDialog by lazy {
        // A single dialog is created on first share and reused for every later share.
        AppShareDialog.newInstance()
    }

    //分享视频
    fun shareVideoUrl(videoUrl: String) {
        // The listener is replaced on every call, so it always shares the latest URL. The share
        // goes out only if the chosen platform's app is installed, and otherwise the tap does
        // nothing.
        appShareDialog.onShareListener = (object : AppShareDialog.OnShareListener {
            override fun onShare(platform: SHARE_MEDIA) {
                if (ShareManager.checkInstall(this@DiscoveryVideoPlayActivity, platform)) {
                    // Title and description come from the star detail, and imageType is fixed at
                    // 2.
                    val shareInfo = ShareInfo(
                            title = mStarVideoInfoBean?.name,
                            description = mStarVideoInfoBean?.intro,
                            url = videoUrl,
                            imageType = 2
                    )
                    ShareManager.shareWebPage(this@DiscoveryVideoPlayActivity, shareInfo, platform)
                }

            }
        })
        // The fragment tag is the class name of the companion object referenced here.
        appShareDialog.show(supportFragmentManager, DiscoveryVideoPlayActivity.javaClass.name)
    }

}

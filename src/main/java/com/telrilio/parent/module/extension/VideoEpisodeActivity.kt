/*
 * Plays a series of videos episode by episode on one screen. The flow starts from the launch
 * intent's series, season and episode ids and a stored watching record. It then fetches the season
 * list and each season's episode list in order, caches them by season id, picks an episode, and
 * fetches or reuses its detail before loading its URL into the shared ExoPlayerHelper player.
 * mVideoSeasonId and mVideoEpisodeId mark what is playing, while mPreviewVideoSeasonId marks the
 * season whose episodes the strip shows. The end of playback advances to the next episode or
 * season, and progress is written to the record store on save and exit.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.exoplayer2.Player
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.event.ExtensionVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.adapter.ExtensionCartoonAdapter
import com.telrilio.parent.module.extension.adapter.VideoEpisodeInnerAdapter
import com.telrilio.parent.module.extension.adapter.VideoPlayingEpisodeAdapter
import com.telrilio.parent.module.extension.adapter.VideoPlayingSeasonAdapter
import com.telrilio.parent.module.extension.bean.VideoEpisodeBean
import com.telrilio.parent.module.extension.bean.VideoEpisodeDetailBean
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.db.DbHelper
import com.telrilio.parent.module.extension.db.VideoRecordLocal
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.telrilio.parent.utils.RecyclerViewScollerHelper
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.exoplayer.MyPlayerView
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.HttpResult
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.switchVisible
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_episode.*

import org.greenrobot.eventbus.EventBus

/**
 * Season, episode and recommendation lists are all driven through the same few id fields, so any
 * handler that changes one id must keep the others and the adapters in step.
 */
class VideoEpisodeActivity : BaseActivity() {

    /**
     * Chooses the recommendation source in fetchRecommendsData: 1 asks for child-song recommends,
     * any other value for cartoon recommends. It is also passed on to the series and season
     * screens.
     */
    var mPageType = 1 // 课外拓展页面区分
    var mVideoSeriesId = -1 // 系列id
    /**
     * A value of -1 means no season is chosen yet; getAllSeasonAndEpisodes treats only values
     * above 0 as a real choice.
     */
    var mVideoSeasonId = -1 // 当前季数id
    /**
     * Season whose episodes rv_episode currently lists. It differs from mVideoSeasonId after the
     * user taps a season without tapping an episode of it.
     */
    var mPreviewVideoSeasonId = -1
    /**
     * A value of -1 means not chosen; values above 0 win over the stored record in the Action of
     * getAllSeasonAndEpisodes.
     */
    var mVideoEpisodeId = -1//当前集数id
    /**
     * Set from the database query in getVideoCache, and null when that query errors. Its seasonId,
     * episodeId and positionMs decide where playback resumes.
     */
    var mVideoRecordLocal: VideoRecordLocal? = null
    var mVideoPlayingSeasonAdapter = VideoPlayingSeasonAdapter()
    var mVideoPlayingEpisodeAdapter = VideoPlayingEpisodeAdapter()
    var mVideoEpisodeInnerAdapter = VideoEpisodeInnerAdapter()
    var mVideoRecommendAdapter = ExtensionCartoonAdapter()
    //章节缓存数据 Map<季数id,对应集数数据列表>
    val mEpisode4SeasonIdMap = mutableMapOf<Int, List<VideoEpisodeBean>>()
    //视频缓存数据 Map<集数id,集数详情>
    val mVideoDetails4EpisodeIdMap = mutableMapOf<Int, VideoEpisodeDetailBean>()

    companion object {
        const val TAG_CURRENT_POSITION = "tag_current_position"
        // A null season or episode id is stored as an absent value, so handIntent reads it back as
        // -1.
        fun start(
            context: Context,
            videoSeriesId: Int,
            videoSeasonId: Int?,
            videoEpisodeId: Int? = -1,
            type: Int = 1
        ) {
            val intent = Intent(context, VideoEpisodeActivity::class.java)
            intent.putExtra("videoseries_id", videoSeriesId)
            intent.putExtra("videoseason_id", videoSeasonId)
            intent.putExtra("videoepisode_id", videoEpisodeId)
            intent.putExtra("extension_type", type)
            context.startActivity(intent)
        }
    }

    /**
     * attachPlayer runs before initVideoView, because the latter adds its end-of-playback listener
     * through ExoPlayerHelper.exoPlayer; with a null player the `?.` call skips the listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_episode)
        // The intent, lists and data are set up on every create. On restore the first play starts
        // from the watching record that onSaveInstanceState also writes.
        handIntent(intent)
        //播放器初始化
        ExoPlayerHelper.attachPlayer(playerView)
        //初始化季数视图
        initSeasonRecyclerView()
        //初始化集数视图
        initEpisodeRecyclerView()
        //初始推荐化视图
        initRecommendRecyclerView()
        //初始化播放器内的集数视图
        initEpisodeInnerRecyclerView()
        // 播放器相关 初始化
        initVideoView()
        // 推荐内容数据获取
        fetchRecommendsData()
        // 本地缓存的播放记录数据获取
        getVideoCache()
        if (savedInstanceState != null) { //恢复播放进度
            // The position comes from onSaveInstanceState; the episode itself is loaded later,
            // once the database query and network requests finish.
            ExoPlayerHelper.seekTo(savedInstanceState.getLong(TAG_CURRENT_POSITION))
        }
    }

    /**
     * Views, adapters and the player listener already exist from onCreate, so only the ids,
     * recommendations and record are reloaded. The episode-detail cache keeps its entries across
     * intents.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handIntent(intent)
        // 推荐内容数据获取
        fetchRecommendsData()
        // 本地缓存的播放记录数据获取
        getVideoCache()
    }

    /**
     * Only assigns fields; a null intent or a missing extra gives page type 1 and ids of -1.
     * Callers start the loading afterwards.
     */
    fun handIntent(intent: Intent?) {
        mPageType = intent?.getIntExtra("extension_type", 1) ?: 1
        mVideoSeriesId = intent?.getIntExtra("videoseries_id", -1) ?: -1
        mVideoSeasonId = intent?.getIntExtra("videoseason_id", -1) ?: -1
        mVideoEpisodeId = intent?.getIntExtra("videoepisode_id", -1) ?: -1
        Log.d(
            TAG,
            "传入参数 mVideoSeriesId=$mVideoSeriesId mVideoSeasonId=$mVideoSeasonId mVideoEpisodeId=$mVideoEpisodeId"
        )
    }

    fun initVideoView() {
        playerView.init(false, this@VideoEpisodeActivity)
        //全屏切换回调
        playerView.setOnVideoScreenChangeListener(object :
            MyPlayerView.VideoScreenChangeListener {
            // The in-player episode strip is shown only in fullscreen and hidden otherwise.
            override fun onVideoScreenChanged(isFullscreen: Boolean) {
                //切换集数视图的展示
                playerView.findViewById<RecyclerView>(R.id.rv_episode_inner).switchVisible(isFullscreen)
            }
        })
        //自动播放下一集的监听
        ExoPlayerHelper.exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The listener stays on the shared player for the activity's life and reacts only
                // to the ended state.
                if (playbackState == Player.STATE_ENDED) {// 检测到播放结束状态
                    val curEpisodesBySeasonId =
                        mEpisode4SeasonIdMap[mVideoSeasonId] //获取当前季所有集的数据
                    curEpisodesBySeasonId?.run {// 集数数据列表
                        var curEpisodeIndex =
                            curEpisodesBySeasonId.indexOfFirst { it.episodeId == mVideoEpisodeId }//找到当前集数对应的数据下标
                        // The range means the episode was found and is not the last. Example: with
                        // 5 episodes, index 3 advances to index 4, while index 4 or -1 (not found)
                        // falls through to the season switch below.
                        if (curEpisodeIndex in 0..(curEpisodesBySeasonId.size - 2)) {// 若不是最后一集直接进行播放
                            mVideoEpisodeId =
                                curEpisodesBySeasonId[curEpisodeIndex + 1].episodeId// 当前集数id切换为下一集
                            getVideoEpisodeDetailAndPlay()// 获取集的详情数据，处理并播放该集
                        } else {
                            //该季数最后一集时，切换到下一季，并获取它的第一集进行播放
                            var curSeasonIndex = mVideoPlayingSeasonAdapter.data.indexOfFirst {
                                it.seasonId == mVideoSeasonId
                            }
                            //需要滚动到指定的季
                            var isNeedScroll2Season = mVideoSeasonId == mPreviewVideoSeasonId
                            // The last season wraps to the first. Example: with 3 seasons, index 2
                            // gives data[0] and index 0 gives data[1]. A season missing from the
                            // list gives index -1, so the else branch also lands on data[0].
                            mVideoSeasonId =
                                if (mVideoPlayingSeasonAdapter.dataCount - 1 == curSeasonIndex) {
                                    mVideoPlayingSeasonAdapter.data[0].seasonId//获取该系列的第一季
                                } else {
                                    mVideoPlayingSeasonAdapter.data[curSeasonIndex + 1].seasonId//下一季的id
                                }
                            // True when the strip was showing either the old or the new playing
                            // season.
                            isNeedScroll2Season =
                                isNeedScroll2Season or (mVideoSeasonId == mPreviewVideoSeasonId)
                            // The preview season follows the playing season, so the strip lists
                            // the new season's episodes.
                            mPreviewVideoSeasonId = mVideoSeasonId
                            if (isNeedScroll2Season) {
                                // With isAuto true, switchSeason plays the season's first episode,
                                // refills both episode strips and marks the season. It does
                                // nothing if that season has no cached episodes.
                                switchSeason(mVideoSeasonId, true)//切换到该季数，并获取它的集数数据进行展示

                            } else {
                                switchSeason(mVideoSeasonId, true)//切换到指定季数
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs each time focus returns, for example after a dialog, and reapplies the transparent,
     * light-text, hidden status bar.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        SystemUIUtils.hideStateBar(this)
    }

    /**
     * Queries for the current child. The query is narrowed to the season only when a real season
     * id (above 0) came in; otherwise it covers the whole series. Both outcomes go on to
     * getAllSeasonAndEpisodes, so the season list is only requested after this query ends.
     */
    private fun getVideoCache() {
        var query =
            if (mVideoSeasonId > 0) {//在单季内按系列和季数查询
                DbHelper.getInstance(this@VideoEpisodeActivity).videoRecordDao()
                    .findRecordBySeason(UserManager.getCurrentChildId(), mVideoSeriesId, mVideoSeasonId)
            } else {//在所有系列按系列查询
                DbHelper.getInstance(this@VideoEpisodeActivity).videoRecordDao()
                    .findRecordBySeries(UserManager.getCurrentChildId(), mVideoSeriesId)
            }
        // The query runs on the io scheduler and delivers on the main thread. Results arriving
        // after onDestroy are dropped by bindUntilEvent.
        query.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : SingleObserver<VideoRecordLocal> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(record: VideoRecordLocal) {
                    Log.i(TAG, "videodb query success-->>$record")
                    // The record's season replaces the intent's season, so a season-wide search
                    // resumes in the season last watched.
                    mVideoSeasonId = record.seasonId // 赋值季数id
                    mPreviewVideoSeasonId = mVideoSeasonId // 赋值季数id
                    // 本地缓存的视频观看记录
                    mVideoRecordLocal = record
                    // 获取所有季和对应集数
                    getAllSeasonAndEpisodes()
                }

                // An error, which can include finding no record, clears the record so that
                // playback starts without a resume position.
                override fun onError(e: Throwable) {
                    mVideoRecordLocal = null
                    Log.i(TAG, "videodb query fail-->>$e")
                    // 获取所有季和对应集数
                    getAllSeasonAndEpisodes()
                }
            })
    }

    /**
     * Only pauses; nothing here resumes playback when the activity returns.
     */
    override fun onPause() {
        super.onPause()
        ExoPlayerHelper.pause()
    }

    /**
     * Horizontal strip inside the player view, snapped to its start edge. It lists the playing
     * season's episodes, as filled by switchSeason, the final Action and the episode-tap handler.
     */
    fun initEpisodeInnerRecyclerView() {
        val episodeInnerView = playerView.findViewById<RecyclerView>(R.id.rv_episode_inner).init(
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false),
            mVideoEpisodeInnerAdapter
        )
        episodeInnerView.addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f), false, true))
        GravitySnapHelper(Gravity.START).attachToRecyclerView(episodeInnerView)
        mVideoEpisodeInnerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                // Tapping the episode already playing is ignored. The season id is left as it is,
                // since this strip holds the playing season.
                if (mVideoEpisodeInnerAdapter.getItem(position).episodeId != mVideoEpisodeId) {
                    mVideoEpisodeId = mVideoEpisodeInnerAdapter.getItem(position).episodeId
                    getVideoEpisodeDetailAndPlay()  //跳转到指定集数并播放
                }
            }
        })
    }

    /**
     * RecyclerView的初始化-播放的季
     */
    private fun initSeasonRecyclerView() {
        rv_season.init(
            LinearLayoutManager(this@VideoEpisodeActivity, RecyclerView.HORIZONTAL, false),
            mVideoPlayingSeasonAdapter
        )
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(5f)))
        mVideoPlayingSeasonAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                // A season tap changes only what the episode strip shows (isAuto false). Playback
                // and mVideoSeasonId stay as they are until an episode is tapped.
                if (mVideoPlayingSeasonAdapter.getItem(position).seasonId != mPreviewVideoSeasonId) {
                    mPreviewVideoSeasonId = mVideoPlayingSeasonAdapter.getItem(position).seasonId
                    switchSeason(mPreviewVideoSeasonId, false)//切换季数并更新展示的集数
                }
            }
        })
    }

    /**
     * RecyclerView的初始化-播放的集
     */
    private fun initEpisodeRecyclerView() {
        rv_episode.init(
            LinearLayoutManager(this@VideoEpisodeActivity, RecyclerView.HORIZONTAL, false),
            mVideoPlayingEpisodeAdapter
        )
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(6f)))
        mVideoPlayingEpisodeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                // Tapping an episode commits the previewed season as the playing one.
                if (mVideoPlayingEpisodeAdapter.getItem(position).episodeId != mVideoEpisodeId) {
                    mVideoEpisodeId = mVideoPlayingEpisodeAdapter.getItem(position).episodeId
                    mVideoSeasonId = mPreviewVideoSeasonId
                    // 检查往集内视图添加数据
                    val episodeIds = mVideoPlayingEpisodeAdapter.data.map { it.episodeId }
                    // Compares against the inner adapter's currentVideoEpisodeId before actionPlay
                    // updates it. If that episode is not in the shown list, the inner strip holds
                    // another season. Example: playing episode 12 of season A while previewing
                    // episodes 20–25 of season B means 12 is absent, so the inner strip takes B's
                    // list.
                    val hasContainsAll =
                        episodeIds.any { it == mVideoEpisodeInnerAdapter.currentVideoEpisodeId }
                    if (!hasContainsAll) {
                        mVideoEpisodeInnerAdapter.setData(mVideoPlayingEpisodeAdapter.data)
                        mVideoEpisodeInnerAdapter.notifyDataSetChanged()
                    }
                    getVideoEpisodeDetailAndPlay()  //跳转到指定集数并播放
                }
            }
        })
    }

    /**
     * 初始化推荐
     */
    private fun initRecommendRecyclerView() {
        // Two-column grid. It is hidden until fetchRecommendsData gets a non-empty list.
        rv_video_recommend.init(GridLayoutManager(this@VideoEpisodeActivity, 2), mVideoRecommendAdapter)
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f), false, true))
        tv_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the series list with the same page type.
                VideoSeriesActivity.start(this@VideoEpisodeActivity, mPageType)

            }
        })
        mVideoRecommendAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                // Opens the season screen for the tapped recommended series.
                val item = mVideoRecommendAdapter.getData()[position]
                VideoSeasonActivity.start(this@VideoEpisodeActivity, item, mPageType)
            }
        })
    }

    /**
     * Does nothing when the season has no cached episodes. With isAuto false, only the outer strip
     * and the season highlight change. With isAuto true, playback of episode 0 starts before the
     * inner strip is refilled.
     */
    private fun switchSeason(videoSeasonId: Int, isAuto: Boolean = true) {
        val curEpisodesBySeasonId = mEpisode4SeasonIdMap[videoSeasonId]
        if (!curEpisodesBySeasonId.isNullOrEmpty()) {
            if (isAuto) {
                mVideoEpisodeId = curEpisodesBySeasonId[0].episodeId
                getVideoEpisodeDetailAndPlay()
                mVideoEpisodeInnerAdapter.setData(curEpisodesBySeasonId)
                mVideoEpisodeInnerAdapter.notifyDataSetChanged()
            }
            mVideoPlayingEpisodeAdapter.setData(curEpisodesBySeasonId)
            mVideoPlayingEpisodeAdapter.notifyDataSetChanged()
            mVideoPlayingSeasonAdapter.updateCurrentSeason(videoSeasonId)
        }
    }

    /**
     * 获取季列表->获取每季的集列表
     */
    private fun getAllSeasonAndEpisodes() {
        // Counts episode-list responses. concatMap keeps them in season order, so the nth response
        // belongs to the nth season in mVideoPlayingSeasonAdapter.
        var index = 0
        Repository.extensionApi.videoSeasonList(mVideoSeriesId)
            .compose(RxSchedulerHelper.io_main())
            .flatMap {
                mVideoPlayingSeasonAdapter.setData(it.result)
                mVideoPlayingSeasonAdapter.notifyDataSetChanged()
                //季数id的优先级：直接在详情页的季数id -> 数据库本地保存的季数id -> 接口返回的第一个季数id
                mVideoSeasonId = if (mVideoSeasonId > 0) {
                    mVideoSeasonId
                } else mVideoRecordLocal?.seasonId ?: it.result?.get(0)?.seasonId ?: -1
                mPreviewVideoSeasonId = mVideoSeasonId
                if (mVideoSeasonId > 0) {

                } else {
                    // Throwing here ends the stream in the error consumer, so the final Action
                    // never runs and nothing plays.
                    throw Exception("该系列没有季数据")
                }
                //滚动到选中的季数
                RecyclerViewScollerHelper.smoothMoveToPosition(
                    rv_season,
                    mVideoPlayingSeasonAdapter.getData().indexOfFirst { it.seasonId == mVideoSeasonId }
                )
                //更新播放的季数
                mVideoPlayingSeasonAdapter.updateCurrentSeason(mVideoSeasonId)

                it.result.onEach {
                    Log.d(TAG, "seasonId=${it.seasonId} name=${it.name}")
                }

                // Cleared first because cacheEpisodesBySeasonId only fills missing or empty
                // entries; without this, lists from an earlier load would stay.
                mEpisode4SeasonIdMap.clear()
                // Emits each season so that its episode list can be requested.
                Observable.fromIterable(it.result)
            }.observeOn(Schedulers.io())
            .concatMap {
                Repository.extensionApi
                    .episodeList(it.seasonId)
            }.observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : Consumer<HttpResult<List<VideoEpisodeBean>>?> {
                override fun accept(t: HttpResult<List<VideoEpisodeBean>>?) {
                    Log.d(TAG, "onNext t=${t?.result}")
                    // 缓存所有季数对应的集数数据
                    val currentSeasonId = mVideoPlayingSeasonAdapter.getData()[index].seasonId
                    // A null result is cached as an empty list; switchSeason then treats that
                    // season as having nothing to play.
                    cacheEpisodesBySeasonId(currentSeasonId, t?.result ?: emptyList())
                    index++
                }
            }, object : Consumer<Throwable> {
                // Only logs. Seasons cached before the failure stay cached, but the Action does
                // not run, so no episode starts.
                override fun accept(t: Throwable?) {
                    Log.d(TAG, "onError=$t")
                }
            }, object : Action {
                // Runs once, after every season's episode list has arrived.
                override fun run() {
                    Log.d(TAG, "Action 所有季以及对应的集获取完毕 mEpisode4SeasonIdMap=$mEpisode4SeasonIdMap")
                    // 更新播放的集数
                    val curEpisodesBySeasonId = mEpisode4SeasonIdMap[mVideoSeasonId]
                    mVideoPlayingEpisodeAdapter.setData(curEpisodesBySeasonId)
                    mVideoPlayingEpisodeAdapter.notifyDataSetChanged()
                    mVideoEpisodeInnerAdapter.setData(curEpisodesBySeasonId)
                    mVideoEpisodeInnerAdapter.notifyDataSetChanged()

                    //集id的优先级：直接传入的集id -> 数据库本地保存的集id -> 当前季的第一集id
                    mVideoEpisodeId = if (mVideoEpisodeId > 0) {
                        mVideoEpisodeId
                    } else if (mVideoRecordLocal != null && mVideoRecordLocal!!.episodeId != -1) {
                        mVideoRecordLocal?.episodeId!!
                    } else curEpisodesBySeasonId?.firstOrNull()?.episodeId ?: return
                    Log.d(
                        TAG,
                        "Action mVideoSeasonId=$mVideoSeasonId mVideoEpisodeId=$mVideoEpisodeId curEpisodesBySeasonId=$curEpisodesBySeasonId"
                    )
                    var seetToPositionMs = 0L
                    // A resume position applies only when the chosen episode is the recorded one;
                    // any other episode starts at 0.
                    if (mVideoRecordLocal != null && mVideoEpisodeId == mVideoRecordLocal?.episodeId) {
                        seetToPositionMs = mVideoRecordLocal?.positionMs ?: 0
                    }
                    //获取集的详情数据或处理缓存的集的详情数据
                    getVideoEpisodeDetailAndPlay(seetToPositionMs)
                }
            })
    }

    /**
     * 获取集的详情数据或处理缓存的集的详情数据
     */
    private fun getVideoEpisodeDetailAndPlay(seetToPositionMs: Long = 0L) {
        // A cache hit plays at once on the calling thread; a miss plays after the detail request
        // answers.
        if (mVideoDetails4EpisodeIdMap[mVideoEpisodeId] != null) {//存在缓存时
            mVideoDetails4EpisodeIdMap[mVideoEpisodeId]?.let {
                Log.d(TAG, "获取集详情数据缓存=$it")
                //处理缓存的集的详情数据
                actionPlay(it, seetToPositionMs)
            }
        } else {//不存在缓存时，请求接口获取集的详情数据
            //获取视频的播放地址
            fetchEpisodeInfoAndPlay(seetToPositionMs)
        }
    }

    /**
     * 获取集的详情数据并播放
     */
    private fun fetchEpisodeInfoAndPlay(lastPosition: Long = 0L) {
        // Snapshot of the id being requested, compared when the response arrives.
        val requestEpisodeId = mVideoEpisodeId
        ExtensionModel.getEpisodeDetail(mVideoEpisodeId)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<VideoEpisodeDetailBean>() {
                override fun onSuccess(t: VideoEpisodeDetailBean?) {
                    Log.d(TAG, "获取集详情数据接口=$t")
                    // Drops replies for an episode the user has already left. Example: request 5,
                    // tap 6 before the reply, and the reply for 5 is neither cached nor played.
                    if (requestEpisodeId != mVideoEpisodeId) return
                    t?.let {
                        // 缓存集视频详情数据
                        cacheEpisodeDetailByEpisodeId(it)
                        //播放视频
                        actionPlay(t, lastPosition)
                    }
                }

                // Loading an empty URL resets the player after a failed detail request.
                override fun onFail(throwable: Throwable) {
                    super.onFail(throwable)
                    //集视频详情获取失败使播放器恢复到未初始化状态
                    ExoPlayerHelper.loadVideo("")
                }

            })
    }

    /**
     * 处理集的详情数据，并播放指定集
     */
    fun actionPlay(videoEpisodeDetailBean: VideoEpisodeDetailBean, lastPosition: Long = 0L) {
        // The title is set both on the page and on the player overlay used in fullscreen.
        tv_episode_video_title.text = "${videoEpisodeDetailBean.name}"
        playerView.findViewById<TextView>(R.id.tv_exo_video_title).text = "${videoEpisodeDetailBean.name}"
        // 更新播放的集数
        mVideoPlayingEpisodeAdapter.updateCurrentEpisode(mVideoEpisodeId)
        mVideoEpisodeInnerAdapter.updateCurrentEpisode(mVideoEpisodeId)
        //滚动到选中的集
        var curEpisodeIndex =
            mVideoPlayingEpisodeAdapter.data.indexOfFirst { it.episodeId == mVideoEpisodeId }//找到当前集数对应的数据下标
        // The episode is missing from a strip when that strip shows another season; scrolling is
        // skipped in that case.
        if (curEpisodeIndex >= 0) {
            RecyclerViewScollerHelper.smoothMoveToPosition(
                rv_episode,
                mVideoPlayingEpisodeAdapter.getData().indexOfFirst { it.episodeId == mVideoEpisodeId }
            )
        }
        var curEpisodeInnerIndex =
            mVideoEpisodeInnerAdapter.data.indexOfFirst { it.episodeId == mVideoEpisodeId }//找到当前集数对应的数据下标
        if (curEpisodeInnerIndex >= 0) {
            RecyclerViewScollerHelper.smoothMoveToPosition(
                playerView.findViewById<RecyclerView>(R.id.rv_episode_inner),
                mVideoEpisodeInnerAdapter.getData().indexOfFirst { it.episodeId == mVideoEpisodeId }
            )
        }
        // Starts the episode at lastPosition, which is 0 unless resuming the stored record.
        ExoPlayerHelper.loadVideo(videoEpisodeDetailBean.videoUrl, lastPositionMs = lastPosition)
        // Reports every play, including replays served from the detail cache.
        uploadTrigger()
    }

    private fun uploadTrigger() {
        ExtensionModel.triggerVideoPlay(mVideoEpisodeId)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<Any>() {
                // Other screens learn of the watched video through this EventBus post, which is
                // made only after the server call succeeds.
                override fun onSuccess(t: Any?) {
                    //通知已观看视频
                    EventBus.getDefault().post(ExtensionVideoWatched())
                }
            })
    }

    /**
     * The position goes both into the bundle for onCreate and into the record store.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState position=${ExoPlayerHelper.currentPosition}")
        //保存播放进度
        outState.putLong(TAG_CURRENT_POSITION, ExoPlayerHelper.currentPosition)
        //缓存本次播放进度
        cacheVideo()
    }

    override fun onBackPressed() {
        // In fullscreen, back only leaves fullscreen. Otherwise the page finishes, then progress
        // is saved and the shared player released.
        if (playerView.mIsFullscreen) {
            playerView.onBackPressed(this)
        } else {
            super.onBackPressed()
            onExitPage()
        }
    }

    fun onExitPage() {
        //缓存本次播放进度
        cacheVideo()
        // Release comes after cacheVideo because cacheVideo reads the player's current position.
        ExoPlayerHelper.release()
    }

    /**
     * 根据季数id缓存对应集数据
     */
    fun cacheEpisodesBySeasonId(
        videoSeasonId: Int,
        videoEpisodes: List<VideoEpisodeBean>
    ) {
        // Only the first non-empty list per season is kept; a later list for the same season is
        // ignored.
        val curEpisodesBySeasonId = mEpisode4SeasonIdMap[videoSeasonId]
        if (curEpisodesBySeasonId.isNullOrEmpty()) {
            mEpisode4SeasonIdMap[videoSeasonId] = videoEpisodes
        }
    }

    /**
     * 根据集数id缓存对应集详情数据
     */
    fun cacheEpisodeDetailByEpisodeId(
        videoEpisodeDetailBean: VideoEpisodeDetailBean
    ) {
        // Keyed by mVideoEpisodeId at call time, not by a field of the bean.
        // fetchEpisodeInfoAndPlay calls this only after checking that the id has not changed.
        if (mVideoDetails4EpisodeIdMap[mVideoEpisodeId] == null) {
            mVideoDetails4EpisodeIdMap[mVideoEpisodeId] = videoEpisodeDetailBean
        }
    }

    //获取推荐数据
    private fun fetchRecommendsData() {
        (if (mPageType == 1) {
            // Asks for 4 recommended series related to this series.
            ExtensionModel.getChildsongRecommends(mVideoSeriesId, 4)
        } else {
            ExtensionModel.getCartoonRecommends(mVideoSeriesId, 4)
        })
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<VideoSeriesBean>>() {
                override fun onSuccess(t: List<VideoSeriesBean>?) {
                    // An empty or null reply leaves the recommendation layout as it was.
                    if (!t.isNullOrEmpty()) {
                        layout_recommend.switchVisible(true)
                        mVideoRecommendAdapter.setData(t)
                        mVideoRecommendAdapter.notifyDataSetChanged()
                    }
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    // Runs when loading ends, whatever the outcome, so the grid offers no further
                    // loading.
                    mVideoRecommendAdapter.NoMoreLoad()
                }
            })
    }

    private fun cacheVideo() {
        // Writes only when the playing episode's detail is cached. The season stored comes from
        // that detail, not from mVideoSeasonId.
        mVideoDetails4EpisodeIdMap[mVideoEpisodeId]?.run {
            val playPosition = ExoPlayerHelper.currentPosition
            // The position is read when the write starts. The write runs on the io scheduler and
            // is not bound to the activity lifecycle, so it goes on after exit.
            DbHelper.getInstance(this@VideoEpisodeActivity).videoRecordDao().insert(
                UserManager.getCurrentChildId(),
                mVideoSeriesId,
                mVideoDetails4EpisodeIdMap[mVideoEpisodeId]!!.seasonId, mVideoEpisodeId, playPosition
            )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    // Logs the ids and position that were stored.
                    override fun onComplete() {
                        Log.i(
                            TAG,
                            "videodb insert success mVideoSeriesId=$mVideoSeriesId mVideoSeasonId=$mVideoSeasonId mVideoEpisodeId=$mVideoEpisodeId playPosition=$playPosition"
                        )
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        Log.i(TAG, "videodb insert fail-->>$e")
                    }
                })
        }
    }
}

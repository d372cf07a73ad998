/*
 * Shows one list with up to three sections for the page type passed in the intent: a banner
 * carousel, a recently-watched row and a page of series. A type of 1 uses the child-song endpoints
 * and any other value uses the cartoon ones. Each load-more callback sends three separate
 * requests. Each success handler adds, refills or removes only its own section in the shared
 * adapter, matched by VideoSeriesType, and then redraws the list. An EventBus subscription,
 * registered in onCreate and removed in onDestroy, reloads only the history section when a video
 * is watched. Banner and history clicks open the season or episode screens with the same page
 * type.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.Constant
import com.telrilio.parent.event.ExtensionVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.extension.adapter.VideoSeriesNewAdapter
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.bean.VideoSeriesEntity
import com.telrilio.parent.module.extension.bean.VideoWatchHistoryBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.utils.RecyclerViewScollerHelper
import com.telrilio.parent.utils.init
import com.melmemex.LoadMoreListener
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.HttpResult
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.LoadMoreRecycler
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.lang.reflect.ParameterizedType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @description: 视频 动画 板块
 */
class VideoSeriesActivity : BaseActivity() {
    companion object {
        /**
         * type defaults to 1 and is stored under the same extra key that mPageType reads back.
         */
        fun start(context: Context, type: Int = 1) {
            val intent = Intent(context, VideoSeriesActivity::class.java)
            intent.putExtra("extension_type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the intent is read only after the activity has one; a missing intent or extra gives
     * 1, and the loaders send every value other than 1 to the cartoon endpoints.
     */
    private val mPageType by lazy { intent?.getIntExtra("extension_type", 1) ?: 1 }

    /**
     * Built once with the page type and shared by every callback here; its data holds the section
     * entities that the three loaders add, refill or remove.
     */
    val mVideoSeriesNewAdapter: VideoSeriesNewAdapter by lazy {
        VideoSeriesNewAdapter(mPageType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic_white)
        EventBus.getDefault().register(this)
        // Only 1 and 2 get a centre title; for any other value onCreate sets none.
        when (mPageType) {
            1 -> setCenterTitle("儿歌馆")
            2 -> setCenterTitle("动画馆")
        }
        initRecyclerView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initRecyclerView() {
        // The divider height is 30dp converted to pixels for the current screen density.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).init(LinearLayoutManager(this), mVideoSeriesNewAdapter)
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(30f), false, true))

        //两级区域的点击
        mVideoSeriesNewAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                nestViewGroup: ViewGroup,
                view: View,
                position: Int
            ): Boolean {
                // position selects a section entity; with no entity there the click is reported as
                // not handled, otherwise it is reported as handled even if the view is not the
                // album image.
                return mVideoSeriesNewAdapter.getItem(position)?.let { item ->
                    if (view.id == com.telrilio.parent.myx.R.id.iv_video_banner_album) {
                        // The banner loader keeps this section only while its list is non-empty,
                        // so index 0 is present in that flow.
                        item.bannerData?.get(0)?.let {
                            VideoSeasonActivity.start(this@VideoSeriesActivity, it,mPageType)
                        }
                    }
                    true
                } ?: false
            }

        })

        //子项的点击
        mVideoSeriesNewAdapter.onInnerChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(
                nestViewGroup: ViewGroup,
                view: View,
                position: Int,
                childPosition: Int
            ): Boolean {
                // childPosition indexes the inner list of the section at position; SERIES_CATEGORY
                // sections take neither branch but the click is still reported as handled.
                return mVideoSeriesNewAdapter.getItem(position)?.let { item ->
                    when (item.type) {
                        VideoSeriesType.BANNER -> {
                            item.bannerData?.get(childPosition)?.let {
                                VideoSeasonActivity.start(this@VideoSeriesActivity, it, mPageType)
                            }
                        }
                        // A missing history entry or series id becomes 0, while the season and
                        // episode ids are passed on and may be null.
                        VideoSeriesType.HISTORY -> {
                            //历史
                            VideoEpisodeActivity.start(
                                this@VideoSeriesActivity,
                                item.historyData?.get(childPosition)?.seriesId ?: 0,
                                item.historyData?.get(childPosition)?.seasonId,
                                item.historyData?.get(childPosition)?.episodeId,
                                mPageType
                            )
                        }
                    }
                    true
                } ?: false
            }

        })

        findViewById<LoadMoreRecycler>(R.id.recyclerView).setLoadMoreListener(object : LoadMoreListener {
            // One load-more step fetches page nextPage of series and also reloads the banner and
            // history; the three responses can arrive in any order because each handler changes
            // only its own section.
            override fun onLoadMore(nextPage: Int) {
                getVideoListData(nextPage)
                getBannerData()
                getVideoHistoryData()
            }
        })

        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is switched off only in the series request's onLoadFinish; the
                // banner and history handlers never touch it.
                findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage(false)
            }
        })

        // Starts the first load when the screen is created.
        findViewById<LoadMoreRecycler>(R.id.recyclerView).getFirstPage()

    }

    /**
     * Reloads only the history section, so the recently-watched row picks up the newly watched
     * video.
     */
    @Subscribe
    fun onReceiveEvent(watchedEvent: ExtensionVideoWatched) {
        getVideoHistoryData()
    }

    //获取轮播图数据
    private fun getBannerData() {
        (if (mPageType == 1) ExtensionModel.getChildsongBannerList() else ExtensionModel.getCartoonBannerList())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<VideoSeriesBean>>() {
                override fun onSuccess(t: List<VideoSeriesBean>?) {
                    // A null or empty response removes the banner section. The first non-empty
                    // response appends a new entity wrapping the list. Later responses refill that
                    // entity's list in place. The cast assumes the returned list is mutable.
                    if (t.isNullOrEmpty()) {
                        mVideoSeriesNewAdapter.removeDataByType(VideoSeriesType.BANNER)
                    } else {
                        if (mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.BANNER) == null) {
                            mVideoSeriesNewAdapter.data.add(
                                VideoSeriesEntity(
                                    VideoSeriesType.BANNER,
                                    t as MutableList<VideoSeriesBean>
                                )
                            )
                        } else {
                            // Clearing before addAll replaces the old items rather than appending:
                            // 3 old banners followed by 2 new ones leave 2.
                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.BANNER)?.bannerData?.clear()
                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.BANNER)?.bannerData?.addAll(
                                t
                            )
                        }
                    }
                    // Redraws after every outcome, removal included.
                    mVideoSeriesNewAdapter.notifyDataChanged()
                }
            })
    }

    //获取最近观看数据
    private fun getVideoHistoryData() {
        (if (mPageType == 1) ExtensionModel.getChildsongHistoryList() else ExtensionModel.getCartoonHistoryList())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<VideoWatchHistoryBean>>() {
                override fun onSuccess(t: List<VideoWatchHistoryBean>?) {
                    if (t.isNullOrEmpty()) {
                        mVideoSeriesNewAdapter.removeDataByType(VideoSeriesType.HISTORY)
                    } else {
                        // data.add appends, so the order of the sections depends on which request
                        // first succeeds with data.
                        if (mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.HISTORY) == null) {
                            mVideoSeriesNewAdapter.data.add(
                                VideoSeriesEntity(
                                    VideoSeriesType.HISTORY,
                                    historyData = t as MutableList<VideoWatchHistoryBean>
                                )
                            )
                        } else {
                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.HISTORY)?.historyData?.clear()

                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.HISTORY)?.historyData?.addAll(
                                t
                            )
                        }
                    }
                    mVideoSeriesNewAdapter.notifyDataChanged()

                    // Runs after every history reload, watch events included, so a successful
                    // reload with items present scrolls the list back to row 0.
                    if (mVideoSeriesNewAdapter.dataCount > 0){
                        //有数据时列表滚动到第0条
                        RecyclerViewScollerHelper.smoothMoveToPosition(findViewById<LoadMoreRecycler>(R.id.recyclerView), 0)
                    }

                }
            })
    }

    //获取视频列表
    private fun getVideoListData(page: Int) {
        (if (mPageType == 1) ExtensionModel.getChildsongPageList(
            page,
            Constant.DEFAULT_PAGESIZE
        ) else ExtensionModel.getCartoonPageList(
            page,
            Constant.DEFAULT_PAGESIZE
        ))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<BasePageListResponse<VideoSeriesBean>>() {
                override fun onSuccess(t: BasePageListResponse<VideoSeriesBean>?) {
                    // The series section always holds the last page received rather than a running
                    // total. Null or empty records remove the section.
                    if (t?.records.isNullOrEmpty()) {
                        mVideoSeriesNewAdapter.removeDataByType(VideoSeriesType.SERIES_CATEGORY)
                    } else {
                        if (mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.SERIES_CATEGORY) == null) {
                            mVideoSeriesNewAdapter.data.add(
                                VideoSeriesEntity(
                                    VideoSeriesType.SERIES_CATEGORY,
                                    videoCategoryData = t?.records as MutableList<VideoSeriesBean>
                                )
                            )
                        } else {
                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.SERIES_CATEGORY)?.videoCategoryData?.clear()
                            // This branch is reached only with non-empty records, so the
                            // empty-list fallback is not used here.
                            mVideoSeriesNewAdapter.getDataByType(VideoSeriesType.SERIES_CATEGORY)?.videoCategoryData?.addAll(
                                t?.records ?: arrayListOf()
                            )
                        }
                    }
                    mVideoSeriesNewAdapter.notifyDataChanged()
                }

                // Only the series request ends the pull-to-refresh spinner, and it also calls
                // NoMoreLoad on the adapter each time this callback runs.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
                    mVideoSeriesNewAdapter.NoMoreLoad()
                }

            })
    }


    /**
     * Merges two API observables, switches them to the io and main threads and binds them to
     * DESTROY. For each emitted HttpResult it logs the declared field named data, that field's raw
     * type and any type arguments, and errors are only logged.
     */
    fun fetchBannerAndHistoryByMerge() {
        Observable.merge(
            if (mPageType == 1) Repository.extensionApi.childsongHistoryList() else Repository.extensionApi.cartoonBannerHistoryList(),
            if (mPageType == 1) Repository.extensionApi.childsongBannerList() else Repository.extensionApi.cartoonBannerHistoryList()
        ).compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(Consumer<HttpResult<out List<Any?>>> {
                // it::class.java is the runtime class of the emitted result, not its declared
                // generic type.
                val clazz = it::class.java
                val clazz2 = it::class.java
                Log.d(TAG,"clazz=${clazz} clazz2=${clazz2}")

                //Class.getField()只能获取public的字段，getDeclaredField()可以获取任意访问权限的字段
                val listField = clazz.getDeclaredField("data")
                Log.d(TAG,"listField=${listField} listField.class=${listField.javaClass}")

                //get到list字段的类型
                val listClass = listField.type
                Log.d(TAG,"list字段的类型listClass=${listClass}")
                //list字段的类型(带范型的类型，更详细的类型信息比如范型类型)
                val listType = listField.genericType
                Log.d(TAG,"list字段的类型listType=${listType}")
                // genericType is a ParameterizedType only when the field declaration carries type
                // arguments; otherwise only the raw class is logged.
                if (listType is ParameterizedType) {
                    val types = listType.actualTypeArguments
                    Log.d(TAG,"list字段的泛型类型types=${types}")
                }
            }, Consumer {
                // Errors are only logged, with no retry and no change to the list.
                Log.d(TAG, "merge error=${it.message}")
            })

        val list = listOf("2", "3")

    }

}

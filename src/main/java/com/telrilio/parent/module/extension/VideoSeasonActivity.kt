/*
 * Shows one video series as a list of its seasons plus a block of recommended series, using an
 * adapter whose data holds one entity per section type. Launching through start, or delivering a
 * new intent, reads the series and page type and then asks the recycler view for its first page.
 * Each load-more callback fires two independent requests, and each result replaces, appends or
 * removes its own section in the adapter's data. Child clicks open either an episode list or
 * another instance of this screen for a recommended series, always passing the page type along.
 */
package com.telrilio.parent.module.extension

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.extension.VideoSeasonType.Companion.SEASON_CATEGORY
import com.telrilio.parent.module.extension.VideoSeasonType.Companion.SERIES_RECOMMEND
import com.telrilio.parent.module.extension.adapter.VideoSeasonNewAdapter
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.telrilio.parent.module.extension.bean.VideoSeasonEntity
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.utils.init
import com.melmemex.LoadMoreListener
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.layout_recyclerview_basic_white.*

class VideoSeasonActivity : BaseActivity() {

    // Set only from the launching intent; every request and the episode launch read its seriesId,
    // so initData must run before any load.
    private lateinit var mVideoSeries: VideoSeriesBean
    // 1 selects child-song recommendations in getRecommendsData and any other value selects
    // cartoon ones; it is forwarded unchanged to every screen opened from here.
    private var mPageType = 1
    var mVideoSeasonNewAdapter = VideoSeasonNewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated first, because the synthetic recyclerView and swipeLayout
        // references resolve against it.
        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic_white)
        initRecyclerView()
        // initRecyclerView runs first so the listeners are attached before initData asks for the
        // first page.
        initData(intent)
    }

    fun initData(intent: Intent) {
        mPageType = intent.getIntExtra("extension_type", 1)
        // Assigned to a non-null property, so callers must supply this extra, as start does.
        mVideoSeries = intent.getParcelableExtra("videoseries")
        setCenterTitle(mVideoSeries.name)
        recyclerView.getFirstPage()
    }


    // A reused instance re-reads the new intent and reloads; old sections are not cleared here but
    // replaced or removed by the next responses.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initData(intent)
    }

    private fun initRecyclerView() {
        recyclerView.init(LinearLayoutManager(this), mVideoSeasonNewAdapter)
                .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(20f), true, true))
        // groupPosition selects the section entity, and childPosition selects the item inside that
        // entity's list.
        mVideoSeasonNewAdapter.onInnerChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(group: ViewGroup, view: View, groupPosition: Int, childPosition: Int): Boolean {
                val seasonEntity = mVideoSeasonNewAdapter.getItem(groupPosition)
                if (seasonEntity != null) {
                    // Any type other than SEASON_CATEGORY is handled as the recommendation
                    // section, which reopens this screen for the tapped series.
                    if (seasonEntity.type != SEASON_CATEGORY) {
                        seasonEntity.videoSeriesRecommendData?.get(childPosition)?.let {
                            start(this@VideoSeasonActivity, it, mPageType)
                        }
                    } else {
                        seasonEntity.videoSeasonData?.get(childPosition)?.let {
                            // Episodes are addressed by the current series id together with the
                            // tapped season id.
                            VideoEpisodeActivity.start(this@VideoSeasonActivity, mVideoSeries.seriesId, it.seasonId, type = mPageType)
                        }
                    }
                }
                // Reports the click as handled even when nothing was found at either position.
                return true
            }
        })
        mVideoSeasonNewAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup, view: View, position: Int): Boolean {

                val seasonEntity = mVideoSeasonNewAdapter.getItem(position)

                if (seasonEntity != null) {
                    // Only the "more" view of a recommendation section reacts, opening the series
                    // list for the same page type.
                    if (view.id == com.telrilio.parent.myx.R.id.tv_more) {
                        if (seasonEntity.type == SERIES_RECOMMEND) {
                            VideoSeriesActivity.start(this@VideoSeasonActivity, mPageType)
                        }
                    }
                    // Any click on an existing entity counts as handled; false is returned only
                    // when the position has no entity.
                    return true
                }

                return false
            }
        })

        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(page: Int) {
                // Neither request uses page, so every load-more call refetches both complete
                // lists.
                getVideoSeasonListData()
                getRecommendsData()
            }
        })
        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh restarts from the first page; the spinner is stopped in the
                // season request's onLoadFinish.
                recyclerView.getFirstPage(false)
            }
        })

    }

    private fun getVideoSeasonListData() {
        ExtensionModel.getVideoSeasonPageList(mVideoSeries.seriesId)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<VideoSeasonBean>>() {
                    override fun onSuccess(t: List<VideoSeasonBean>?) {
                        // A null or empty result drops the whole season section instead of leaving
                        // an empty block.
                        if (t.isNullOrEmpty()) {
                            mVideoSeasonNewAdapter.removeDataByType(SEASON_CATEGORY)
                        } else {
                            // Reusing the existing entity keeps the section's place; a new entity
                            // is appended, so section order follows which response arrived first.
                            if (mVideoSeasonNewAdapter.getDataByType(SEASON_CATEGORY) == null) {
                                // The cast requires a mutable list, since later responses clear
                                // and refill it in place.
                                mVideoSeasonNewAdapter.data.add(VideoSeasonEntity(SEASON_CATEGORY, t as MutableList<VideoSeasonBean>))
                            } else {
                                mVideoSeasonNewAdapter.getDataByType(SEASON_CATEGORY)?.videoSeasonData?.clear()
                                mVideoSeasonNewAdapter.getDataByType(SEASON_CATEGORY)?.videoSeasonData?.addAll(t)
                            }
                        }
                        mVideoSeasonNewAdapter.notifyDataChanged()
                    }

                    // Only the season request stops the spinner and marks loading finished; the
                    // recommendation request touches neither.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        swipeLayout.isRefreshing = false
                        mVideoSeasonNewAdapter.NoMoreLoad()
                    }
                })
    }

    private fun getRecommendsData() {
        val observable = if (mPageType == 1) {
            ExtensionModel.getChildsongRecommends(mVideoSeries.seriesId, 2)
        } else {
            ExtensionModel.getCartoonRecommends(mVideoSeries.seriesId, 2)
        }
        observable.compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<VideoSeriesBean>>() {
                    override fun onSuccess(t: List<VideoSeriesBean>?) {
                        if (t.isNullOrEmpty()) {
                            mVideoSeasonNewAdapter.removeDataByType(SERIES_RECOMMEND)
                        } else {
                            // Same replace-or-append rule as the season section, keyed on
                            // SERIES_RECOMMEND.
                            if (mVideoSeasonNewAdapter.getDataByType(SERIES_RECOMMEND) == null) {
                                mVideoSeasonNewAdapter.data.add(VideoSeasonEntity(SERIES_RECOMMEND, videoSeriesRecommendData = t as MutableList<VideoSeriesBean>))
                            } else {
                                mVideoSeasonNewAdapter.getDataByType(SERIES_RECOMMEND)?.videoSeriesRecommendData?.clear()
                                mVideoSeasonNewAdapter.getDataByType(SERIES_RECOMMEND)?.videoSeriesRecommendData?.addAll(t)
                            }
                        }
                        mVideoSeasonNewAdapter.notifyDataChanged()
                    }
                })

    }

    companion object {

        /**
         * Fills both extras that initData reads; type defaults to 1, the child-song page.
         */
        fun start(context: Context, videoSeriesBean: VideoSeriesBean, type: Int = 1) {
            val intent = Intent(context, VideoSeasonActivity::class.java)
            intent.putExtra("videoseries", videoSeriesBean)
            intent.putExtra("extension_type", type)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows a vertical list of star works sections: a banner, recent works, a full works list, and
 * small random sets of teaching-idea and level-effect videos. onCreate registers with EventBus,
 * builds the RecyclerView and starts five independent requests. Each request's success handler
 * adds, refills or removes the adapter entry for its own DiscoveryType and then redraws the list.
 * Because new entries are appended, the section order on first load follows the order in which the
 * responses arrive. Pull-to-refresh reruns the same five requests, inner taps open
 * DiscoveryVideoPlayActivity, and watched-video events patch play counts in place.
 */
package com.telrilio.parent.module.discover

import com.melmemex.OnChildClickListener
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.event.DiscoveryVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.BetterRecyclerView
import com.melmemex.app.BaseActivity
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @ClassName:      DiscoveryStarListActivity
 * @Description:    明星作品-列表
 */
class DiscoveryStarListActivity : BaseActivity() {

    companion object {
        /**
         * Passes no extras; all content is fetched in onCreate.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DiscoveryStarListActivity::class.java))
        }
    }

    /**
     * One adapter holds one DiscoveryEntity per section. The loaders add an entry for a type only
     * when getDataByType returns null for it, and otherwise refill the entry they find.
     */
    private val mDiscoveryStarListAdapter by lazy { DiscoveryAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps EventBus from holding a reference
        // to a destroyed activity.
        EventBus.getDefault().register(this)
        setContentViewWithCenterToolbar(R.layout.layout_better_recyclerview_white)
        setCenterTitle("明星作品")
        initRecyclerView()
        getStarBannerData()
        getStarRecentData()
        // Page 1 with a page size of 1000 fetches the works list in one request; there is no call
        // for a second page.
        getStarPageDatas(1, 1000)
        getIdeaRandomList()
        getEffectRandomList()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A subscriber with no threadMode runs on the posting thread. Only the banner and works
     * sections are patched; recent works keep their old count. For example, if video 42 appears in
     * both sections, both copies get event.viewCount and two rows are redrawn.
     */
    @Subscribe
    fun onDiscoveryVideoWatched(event: DiscoveryVideoWatched) {
        mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_BANNER)?.starVideoBannerDatas?.find {
            it.starVideoId == event.starVideoId
        }?.let {
            it.playCount = event.viewCount
            // Redraws only the banner's row, found by its type, rather than the whole list.
            mDiscoveryStarListAdapter.notifyItemChanged(mDiscoveryStarListAdapter.getDataIndexByType(DiscoveryType.STAR_BANNER))
        }
        mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_WORKS)?.starVideoDatas?.find {
            it.starVideoId == event.starVideoId
        }?.let {
            it.playCount = event.viewCount
            mDiscoveryStarListAdapter.notifyItemChanged(mDiscoveryStarListAdapter.getDataIndexByType(DiscoveryType.STAR_WORKS))
        }
    }

    private fun initRecyclerView() {
        findViewById<BetterRecyclerView>(R.id.recyclerView)
            .init(LinearLayoutManager(this), mDiscoveryStarListAdapter)
            .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(20f), false, true))
        // Here position is the adapter row and subPos is the index inside that row's video list.
        // Banner and recent items open the player with STAR_WORKS rather than their own type. Star
        // sections pass starVideoId, while the idea and effect sections pass discoveryVideoId.
        mDiscoveryStarListAdapter.onInnerChildClickListener = OnChildClickListener { _, _, position, subPos ->
            mDiscoveryStarListAdapter.getItem(position)?.also { item ->
                when (item.type) {
                    DiscoveryType.IDEA_BANNER -> {
                    }//暂未使用
                    DiscoveryType.STAR_BANNER -> item.starVideoBannerDatas?.also {
                        DiscoveryVideoPlayActivity.start(this, it[subPos].starVideoId, DiscoveryType.STAR_WORKS)
                    }
                    DiscoveryType.STAR_RECENT -> item.starVideoRecentDatas?.also {
                        DiscoveryVideoPlayActivity.start(this, it[subPos].starVideoId, DiscoveryType.STAR_WORKS)
                    }
                    DiscoveryType.STAR_WORKS -> item.starVideoDatas?.also {
                        DiscoveryVideoPlayActivity.start(this, it[subPos].starVideoId, item.type)
                    }
                    DiscoveryType.EDUCATION_IDEA -> item.ideaVideoDatas?.also {
                        DiscoveryVideoPlayActivity.start(this, it[subPos].discoveryVideoId, item.type)
                    }
                    DiscoveryType.LEVEL_EFFECT -> item.effectVideoDatas?.also {
                        DiscoveryVideoPlayActivity.start(this, it[subPos].discoveryVideoId, item.type)
                    }
                }
            }
            // The tap is reported as handled even when the row's list is null.
            true
        }
        // Only tv_more on the idea and effect rows opens a full list. The lambda returns false
        // only when no item exists at that position.
        mDiscoveryStarListAdapter.setOnItemChildClickListener { _, view, position ->
            mDiscoveryStarListAdapter.getItem(position)?.let {
                when (view.id) {
                    // This id comes from the com.telrilio.parent.myx R class, not the app's own R.
                    com.telrilio.parent.myx.R.id.tv_more -> {
                        when (it.type) {
                            DiscoveryType.EDUCATION_IDEA -> DiscoveryIdeaListActvity.start(this)
                            DiscoveryType.LEVEL_EFFECT -> DiscoveryEffectListActvity.start(this)
                        }
                    }
                }
                // Returns true for any view of an existing item, including ids that match no
                // branch.
                true
            } ?: false
        }
        // All five loaders run again, but only getStarPageDatas clears the spinner. The spinner
        // therefore stops when the works request finishes, whatever the state of the other four.
        findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener {
            getStarBannerData()
            getStarRecentData()
            getStarPageDatas(1, 1000)
            getIdeaRandomList()
            getEffectRandomList()
        }
    }

    /**
     * 明星作品，banner数据
     */
    private fun getStarBannerData() {
        // Requests 5 banner items. bindUntilEvent(DESTROY) disposes the subscription on destroy,
        // so a late response cannot touch the adapter of a finished activity.
        DiscoveryModel.getStarBannerList(size = 5).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {
                override fun onSuccess(t: List<StarWorksVideoBean>?) {
                    // A null or empty response removes the section, so a refresh that returns
                    // nothing hides a banner that was showing before.
                    if (t.isNullOrEmpty()) {
                        mDiscoveryStarListAdapter.removeDataByType(DiscoveryType.STAR_BANNER)
                    } else {
                        if (mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_BANNER) == null) {
                            // The entity keeps the response list object itself.
                            mDiscoveryStarListAdapter.data.add(DiscoveryEntity(type = DiscoveryType.STAR_BANNER, starVideoBannerDatas = t as MutableList<StarWorksVideoBean>))
                        } else {
                            // On later loads the existing list is cleared and refilled in place,
                            // so the entity and its row position stay the same.
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_BANNER)?.starVideoBannerDatas?.clear()
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_BANNER)?.starVideoBannerDatas?.addAll(t)
                        }
                    }
                    // Runs in every branch and redraws the whole list, including after a removal.
                    mDiscoveryStarListAdapter.notifyDataChanged()
                }
            })
    }

    /**
     * 明星作品，最新作品
     */
    private fun getStarRecentData() {
        // Requests 4 recent works; this section is titled in the entity rather than in the layout.
        DiscoveryModel.getStarNewList(size = 4).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {
                override fun onSuccess(t: List<StarWorksVideoBean>?) {
                    if (t.isNullOrEmpty()) {
                        mDiscoveryStarListAdapter.removeDataByType(DiscoveryType.STAR_RECENT)
                    } else {
                        if (mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_RECENT) == null) {
                            mDiscoveryStarListAdapter.data.add(
                                DiscoveryEntity(type = DiscoveryType.STAR_RECENT, starVideoRecentDatas = t as MutableList<StarWorksVideoBean>, title = "最新作品")
                            )
                        } else {
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_RECENT)?.starVideoRecentDatas?.clear()
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_RECENT)?.starVideoRecentDatas?.addAll(t)
                        }
                    }
                    mDiscoveryStarListAdapter.notifyDataChanged()
                }
            })
    }

    /**
     * 明星作品，列表数据
     */
    private fun getStarPageDatas(page: Int, pageSize: Int) {
        DiscoveryModel.getStarPageList(page, pageSize).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<BasePageListResponse<StarWorksVideoBean>>() {
                override fun onSuccess(t: BasePageListResponse<StarWorksVideoBean>?) {
                    // Covers both a null response and null or empty records.
                    if (t?.records.isNullOrEmpty()) {
                        mDiscoveryStarListAdapter.removeDataByType(DiscoveryType.STAR_WORKS)
                    } else {
                        if (mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_WORKS) == null) {
                            mDiscoveryStarListAdapter.data.add(
                                DiscoveryEntity(type = DiscoveryType.STAR_WORKS, showMore = false, starVideoDatas = t?.records as MutableList<StarWorksVideoBean>, title = "优质作品")
                            )
                        } else {
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_WORKS)?.starVideoDatas?.clear()
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.STAR_WORKS)?.starVideoDatas?.addAll(
                                t?.records ?: emptyList()
                            )
                        }
                    }
                    mDiscoveryStarListAdapter.notifyDataChanged()
                }

                // Stops the pull-to-refresh indicator that the refresh listener started.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    findViewById<SwipeLayout>(R.id.swipeLayout).isRefreshing = false
                    mDiscoveryStarListAdapter.NoMoreLoad()
                }
            })
    }

    /**
     * 明星作品，教学理念，查看更多跳转列表
     */
    private fun getIdeaRandomList() {
        // Requests 2 random teaching-idea videos. The row's tv_more opens the full list through
        // DiscoveryIdeaListActvity.
        DiscoveryModel.getIdeaRandomList(size = 2).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                    if (t.isNullOrEmpty()) {
                        mDiscoveryStarListAdapter.removeDataByType(DiscoveryType.EDUCATION_IDEA)
                    } else {
                        if (mDiscoveryStarListAdapter.getDataByType(DiscoveryType.EDUCATION_IDEA) == null) {
                            mDiscoveryStarListAdapter.data.add(
                                DiscoveryEntity(
                                    type = DiscoveryType.EDUCATION_IDEA, ideaVideoDatas = t as MutableList<DiscoveryVideoBean>,
                                    title = "教学理念"
                                )
                            )
                        } else {
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.EDUCATION_IDEA)?.ideaVideoDatas?.clear()
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.EDUCATION_IDEA)?.ideaVideoDatas?.addAll(t)
                        }
                    }
                    mDiscoveryStarListAdapter.notifyDataChanged()
                }
            })
    }

    /**
     * 明星作品，级别效果
     */
    private fun getEffectRandomList() {
        // Requests 2 random level-effect videos. The row's tv_more opens
        // DiscoveryEffectListActvity.
        DiscoveryModel.getEffectRandomList(size = 2).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                    if (t.isNullOrEmpty()) {
                        mDiscoveryStarListAdapter.removeDataByType(DiscoveryType.LEVEL_EFFECT)
                    } else {
                        if (mDiscoveryStarListAdapter.getDataByType(DiscoveryType.LEVEL_EFFECT) == null) {
                            mDiscoveryStarListAdapter.data.add(
                                DiscoveryEntity(
                                    type = DiscoveryType.LEVEL_EFFECT, effectVideoDatas = t as MutableList<DiscoveryVideoBean>,
                                    title = "级别效果"
                                )
                            )
                        } else {
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.LEVEL_EFFECT)?.effectVideoDatas?.clear()
                            mDiscoveryStarListAdapter.getDataByType(DiscoveryType.LEVEL_EFFECT)?.effectVideoDatas?.addAll(t)
                        }
                    }
                    mDiscoveryStarListAdapter.notifyDataChanged()
                }
            })
    }

}

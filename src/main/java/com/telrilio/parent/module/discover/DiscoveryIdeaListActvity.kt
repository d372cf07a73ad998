/*
 * Shows one scrolling screen of teaching-idea videos, two random effect videos and two random
 * star-work videos, with each group held as one adapter row tagged by an integer type. A load-more
 * triggers three independent network calls. Each callback inserts, updates or removes its own row
 * by type, then redraws the adapter. Taps on nested videos or row buttons open the video player or
 * a full list screen. An event bus subscription keeps star play counts current while the activity
 * is alive.
 */
package com.telrilio.parent.module.discover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.DiscoveryVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.telrilio.parent.utils.init
import com.melmemex.LoadMoreListener
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.ActivityEvent

import kotlinx.android.synthetic.main.layout_recyclerview_basic_white.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscoveryIdeaListActvity : BaseActivity() {

    companion object {
        /**
         * No extras are passed; the screen fetches everything itself once created.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DiscoveryIdeaListActvity::class.java))
        }
    }

    /**
     * Rows are DiscoveryEntity objects found by their type field: 1 is the banner, 6 the remaining
     * idea videos, 7 the effect videos and 8 the star works.
     */
    private val mDiscoveryIdeaListAdapter by lazy { DiscoveryAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any request is fired so play-count events are caught from the start;
        // it is undone in onDestroy.
        EventBus.getDefault().register(this)

        setContentViewWithCenterToolbar(R.layout.layout_recyclerview_basic_white)

        setCenterTitle("教学理念")

        initRecyclerView()

        recyclerView.getFirstPage()
    }

    private fun initRecyclerView() {
        // The divider spacing is 20 dp converted to pixels for the current screen density.
        recyclerView.init(LinearLayoutManager(this), mDiscoveryIdeaListAdapter)
                .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(20F), false, true))

        // groupPosition picks the row and childPosition the video inside that row's list; for
        // example, tapping the second video of the effect row opens effectVideoDatas[1] with type
        // 7.
        mDiscoveryIdeaListAdapter.onInnerChildClickListener = (object : OnChildClickListener{
            override fun onChildClick(parent: ViewGroup, childView: View, groupPosition: Int, childPosition: Int): Boolean {
                val itemData = mDiscoveryIdeaListAdapter.getItem(groupPosition)
                itemData?.let {
                    when (itemData.type) {
                        6 -> {
                            itemData.ideaVideoDatas?.let {
                                DiscoveryVideoPlayActivity.start(this@DiscoveryIdeaListActvity, it[childPosition].discoveryVideoId, itemData.type)
                            }
                        }

                        7 -> {
                            itemData.effectVideoDatas?.let {
                                DiscoveryVideoPlayActivity.start(this@DiscoveryIdeaListActvity, it[childPosition].discoveryVideoId, itemData.type)
                            }
                        }

                        8 -> {
                            itemData.starVideoDatas?.let {
                                // Star rows hold StarWorksVideoBean items, so the id comes from
                                // starVideoId rather than discoveryVideoId.
                                DiscoveryVideoPlayActivity.start(this@DiscoveryIdeaListActvity, it[childPosition].starVideoId, itemData.type)
                            }
                        }
                    }

                    // The click is consumed whenever a row exists at groupPosition, even for a
                    // type with no branch; false is returned only when there is no row there.
                    return true
                }
                return false
            }
        })

        mDiscoveryIdeaListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int): Boolean {
                val item = mDiscoveryIdeaListAdapter.getItem(position)
                item?.let {
                    when (childView.id) {
                        com.telrilio.parent.myx.R.id.iv_idea_banner_album -> {
                            // The banner video is taken from the type 1 row looked up by type, not
                            // from the tapped row, and it plays with type 6 like the other idea
                            // videos.
                            val ideaEntity = mDiscoveryIdeaListAdapter.getDataByType(1)
                            ideaEntity?.ideaVideoBannerData?.let {
                                DiscoveryVideoPlayActivity.start(this@DiscoveryIdeaListActvity, it.discoveryVideoId, 6)
                            }
                        }

                        com.telrilio.parent.myx.R.id.tv_more -> {
                            // Only effect and star rows link to a full list screen; a more button
                            // on any other row does nothing.
                            when (item.type) {
                                7 -> {
                                    DiscoveryEffectListActvity.start(this@DiscoveryIdeaListActvity)
                                }

                                8 -> {
                                    DiscoveryStarListActivity.start(this@DiscoveryIdeaListActvity)
                                }
                            }
                        }
                    }

                    return true
                }
                return false
            }
        })

        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            // The page number is ignored, so every call refetches all three sections from scratch.
            override fun onLoadMore(page: Int) {
                getIdeaListData()

                getEffectRandomList()

                getStarRandomList()
            }

        })

        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // Re-requests the first page; the spinner is cleared later in getIdeaListData's
                // onLoadFinish.
                recyclerView.getFirstPage(false)
            }
        })
    }

    private fun getIdeaListData() {
        // bindUntilEvent(DESTROY) stops late responses from running their callbacks after the
        // activity is destroyed.
        DiscoveryModel.getIdeaAllList()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {

                    override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                        // A null or empty result removes both idea rows so that no stale banner is
                        // left on screen.
                        if (t.isNullOrEmpty()) {
                            mDiscoveryIdeaListAdapter.removeDataByType(1)
                            mDiscoveryIdeaListAdapter.removeDataByType(6)
                        } else {
                            // The first video feeds the banner row. That row is appended on the
                            // first load and updated in place afterwards, so repeated loads do not
                            // create a duplicate row.
                            if (mDiscoveryIdeaListAdapter.getDataByType(1) == null) {
                                mDiscoveryIdeaListAdapter.getData()
                                        .add(DiscoveryEntity(1, ideaVideoBannerData = t!![0]))
                            } else {
                                mDiscoveryIdeaListAdapter.getDataByType(1)?.ideaVideoBannerData = t!![0]
                            }

                            // The remaining videos go to the type 6 row. With 4 videos,
                            // takeLast(3) gives items 1 to 3. A single video leaves only the
                            // banner and drops row 6.
                            if (t.size > 1) {
                                if (mDiscoveryIdeaListAdapter.getDataByType(6) == null) {

                                    mDiscoveryIdeaListAdapter.getData()
                                            .add(DiscoveryEntity(6, showMore = false, ideaVideoDatas = t.takeLast(t.size - 1) as MutableList<DiscoveryVideoBean>))
                                } else {
                                    // The existing list is refilled in place, so the row object
                                    // and its position stay the same.
                                    mDiscoveryIdeaListAdapter.getDataByType(6)?.ideaVideoDatas?.clear()

                                    mDiscoveryIdeaListAdapter.getDataByType(6)?.ideaVideoDatas?.addAll(t.takeLast(t.size - 1))
                                }
                            } else {
                                mDiscoveryIdeaListAdapter.removeDataByType(6)
                            }
                        }

                        mDiscoveryIdeaListAdapter.notifyDataChanged()
                    }

                    // Only this request stops the refresh spinner and marks loading finished, so
                    // effect or star results may still arrive after the spinner has gone.
                    override fun onLoadFinish() {
                        swipeLayout.isRefreshing = false

                        mDiscoveryIdeaListAdapter.NoMoreLoad()
                    }
                })
    }

    //级别效果视频随机两条
    private fun getEffectRandomList() {
        // Uses the same add-or-refill pattern as the idea list, keyed on type 7. New rows are
        // appended to the end, so on the first load the row order follows which response returns
        // first.
        DiscoveryModel.getEffectRandomList(2)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                    override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                        if (t.isNullOrEmpty()) {
                            mDiscoveryIdeaListAdapter.removeDataByType(7)
                        } else {
                            if (mDiscoveryIdeaListAdapter.getDataByType(7) == null) {
                                mDiscoveryIdeaListAdapter.getData()
                                        .add(DiscoveryEntity(type = 7, effectVideoDatas = t as MutableList<DiscoveryVideoBean>, title = "级别效果"))
                            } else {
                                mDiscoveryIdeaListAdapter.getDataByType(7)?.effectVideoDatas?.clear()

                                mDiscoveryIdeaListAdapter.getDataByType(7)?.effectVideoDatas?.addAll(t)
                            }
                        }

                        mDiscoveryIdeaListAdapter.notifyDataChanged()
                    }
                })
    }

    //明星作品视频随机两条
    private fun getStarRandomList() {
        // Mirrors the effect request for type 8 star works, using their own bean type.
        DiscoveryModel.getStarRandomList(2)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {
                    override fun onSuccess(t: List<StarWorksVideoBean>?) {
                        if (t.isNullOrEmpty()) {
                            mDiscoveryIdeaListAdapter.removeDataByType(8)
                        } else {
                            if (mDiscoveryIdeaListAdapter.getDataByType(8) == null) {
                                mDiscoveryIdeaListAdapter.getData()
                                        .add(DiscoveryEntity(type = 8, starVideoDatas = t as MutableList<StarWorksVideoBean>, title = "明星作品"))
                            } else {
                                mDiscoveryIdeaListAdapter.getDataByType(8)?.starVideoDatas?.clear()

                                mDiscoveryIdeaListAdapter.getDataByType(8)?.starVideoDatas?.addAll(t)
                            }
                        }

                        mDiscoveryIdeaListAdapter.notifyDataChanged()
                    }
                })
    }

    @Subscribe
    fun onDiscoveryVideoWatched(event: DiscoveryVideoWatched) {
        // Only star videos are matched; if the watched id is not among the shown items, nothing
        // changes.
        val starVideo = mDiscoveryIdeaListAdapter.getDataByType(8)?.starVideoDatas?.find { it.starVideoId == event.starVideoId }
        if (starVideo != null) {
            starVideo.playCount = event.viewCount

            // The whole star row is redrawn because the count lives inside that row's nested list.
            mDiscoveryIdeaListAdapter.notifyItemChanged(mDiscoveryIdeaListAdapter.getDataIndexByType(8))
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops the bus from delivering events to the activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}

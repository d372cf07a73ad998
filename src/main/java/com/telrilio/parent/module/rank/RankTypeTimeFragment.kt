/*
 * Shows one leaderboard for an area ("inst", "country" or "class") and a time period, both read
 * from the fragment arguments that newInstance sets. Pages are requested from RankModel through
 * getListData. On page 1 the first three entries go out in a RankDataUpdateEvent and the rest fill
 * the list. onResume announces the visible rank type and loads page 1 once per view, using the
 * shared hasFetched flag. Only in "class" mode does the fragment subscribe to EventBus, turn off
 * paging and reload when a ClassChangeByRankEvent picks another class.
 */
package com.telrilio.parent.module.rank

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.ClassChangeByRankEvent
import com.telrilio.parent.event.ExpandRankLayout
import com.telrilio.parent.event.RankDataUpdateEvent
import com.telrilio.parent.event.RankPageChangeEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankType
import com.telrilio.parent.module.rank.model.RankModel
import com.melmemex.EmptyIcon
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_rank_basic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RankTypeTimeFragment : BaseFragment() {

    private lateinit var mRankAdapter: RankAdapter
    var mSelectClass: ClassInfo? = null

    /**
     * A missing argument falls back to "class". Because the value is lazy, it is read on first
     * access, so the arguments must be set before the fragment is used.
     */
    val mRankTypeArea: String by lazy {
        arguments?.getString(RANK_TYPE_AREA) ?: "class"
    }
    val mRankTypeTime: String by lazy {
        arguments?.getString(RANK_TYPE_TIME) ?: "day"
    }

    override fun getLayoutId() = R.layout.fragment_rank_basic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only class lists register for events, so class-change events reach class-mode fragments
        // alone.
        if (mRankTypeArea == "class") {
            mSelectClass = arguments?.getParcelable("rank_class_select")
            EventBus.getDefault().register(this)
        }

        mRankAdapter = RankAdapter()
        recyclerView.adapter = mRankAdapter
        // The view can be rebuilt while the fragment instance survives. The new adapter is empty,
        // so the flag is cleared to make onResume load again.
        hasFetched = false

        recyclerView.apply {
            canLoadMore = true
            loadMoreListener = object : LoadMoreListener {
                override fun onLoadMore(page: Int) {
                    getListData(page)
                }
            }
        }

        swipeLayout.onRefreshListener = object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh starts over from page 1 through the list's own first-page call.
                recyclerView.getFirstPage(false)
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // After scrolling stops, the go-to-top button shows unless the first visible item
                // is position 0. While the user drags, it stays hidden. For example, stopping with
                // item 12 at the top shows it.
                val findFirstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (findFirstVisibleItemPosition == 0) {
                        switchVisible(iv_goto_top, false)
                    } else {
                        switchVisible(iv_goto_top, true)
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    switchVisible(iv_goto_top, false)
                }
            }
        })

        iv_goto_top.setOnClickListener {
            recyclerView.scrollToPosition(0)
            EventBus.getDefault().post(ExpandRankLayout())
        }

        if (mRankTypeArea == "class") {
            // The "class" request ignores the page number, so paging is turned off and only page 1
            // is ever loaded.
            recyclerView.canLoadMore = false
        }
    }

    /**
     * This is set in onLoadFinish after both success and failure, so onResume does not retry a
     * first load that failed.
     */
    private var hasFetched = false

    private fun getListData(page: Int) {
        when (mRankTypeArea) {
            "inst" -> {
                RankModel.getRank4Campus(mRankTypeTime, page)
            }
            "country" -> {
                RankModel.getRank4All(mRankTypeTime, page)
            }
            "class" -> {
                // With no class selected, -1 is sent as the class id. The else branch handles
                // unknown areas the same way.
                RankModel.getRank4Class(mSelectClass?.instClassId
                        ?: -1, mRankTypeTime)
            }
            else -> {
                RankModel.getRank4Class(mSelectClass?.instClassId
                        ?: -1, mRankTypeTime)
            }
        }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<List<RankInfo>>() {
                    override fun onSuccess(data: List<RankInfo>?) {
                        if (page == 1) {
                            // For example, 10 results put entries 4 to 10 (7 rows) in the list and
                            // send the top 3 in the event. With null data, the list gets null and
                            // the event gets an empty list.
                            recyclerView.handleSuccess(data?.drop(3),
                                    EmptyIcon(R.drawable.ic_empty_rank, "暂时无人上榜",
                                            ConvertUtils.dp2px(196F)))

                            val take = data?.take(3)
                            if (take.isNullOrEmpty()) {
                                EventBus.getDefault().post(RankDataUpdateEvent(RankType(mRankTypeArea, mRankTypeTime), listOf()))
                            } else {
                                EventBus.getDefault().post(RankDataUpdateEvent(RankType(mRankTypeArea, mRankTypeTime), take))
                            }
                        } else {
                            // Later pages are appended whole, with no top-three split.
                            recyclerView.handleSuccess(data, EmptyIcon(R.drawable.ic_empty_rank, "暂时无人上榜"))
                        }
                    }

                    override fun onFail(e: Throwable) {
                        super.onFail(e)
                        recyclerView.handleError()
                        if (page == 1) {
                            // A failed first page sends an empty list, so listeners of the event
                            // get no stale top three.
                            EventBus.getDefault().post(RankDataUpdateEvent(RankType(mRankTypeArea, mRankTypeTime), listOf()))
                        }
                    }

                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        // The refresh spinner stops whether the request succeeded or failed.
                        swipeLayout.setRefreshing(false)
                        hasFetched = true
                    }
                })

    }

    override fun onResume() {
        super.onResume()
        // This is posted on every resume, so listeners learn which area and period are now
        // visible.
        EventBus.getDefault().post(RankPageChangeEvent(RankType(mRankTypeArea, mRankTypeTime)))
        //请求一次数据
        if (!hasFetched) {
            recyclerView.getFirstPage()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onRankClassChangeEvent(event: ClassChangeByRankEvent) {
        // The new class replaces the selection before the reload, so getListData requests that
        // class.
        mSelectClass = event.classInfo
        recyclerView.getFirstPage()
    }

    companion object {

        const val RANK_TYPE_AREA = "rank_type_area"
        const val RANK_TYPE_TIME = "rank_type_time"

        /**
         * selectClassInfo is only read back when rankTypeArea is "class".
         */
        fun newInstance(rankTypeArea: String, rankTypeTime: String, selectClassInfo: ClassInfo? = null): RankTypeTimeFragment {
            val fragment = RankTypeTimeFragment()

            val bundle = Bundle()
            bundle.putString(RANK_TYPE_AREA, rankTypeArea)
            bundle.putString(RANK_TYPE_TIME, rankTypeTime)
            bundle.putParcelable("rank_class_select", selectClassInfo)
            fragment.arguments = bundle

            return fragment
        }
    }

}

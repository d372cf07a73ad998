/*
 * Builds the discovery screen: a vertical list of up to three video sections, a tab strip kept in
 * step with that list, a collapsing app bar and a banner carousel. initLogic relies on the
 * fragment's view already existing, because every step calls requireView(). It registers for
 * EventBus events, sets up the list, links tabs and list, then starts four independent requests.
 * Each section response adds, refills or removes one adapter row keyed by its type code (6, 7 or
 * 8). The app bar state and the banner drag state together decide whether pull-to-refresh is
 * enabled, and a refresh re-runs all four requests.
 */
package com.telrilio.parent.module.discover

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.telrilio.parent.R
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.event.DiscoveryVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.telrilio.parent.module.discover.adapter.DiscoveryBannerAdapter
import com.telrilio.parent.module.discover.bean.DiscoveryBannerBean
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.telrilio.parent.module.discover.util.AppBarStateChangeListener
import com.telrilio.parent.module.discover.util.AppBarStateChangeListener.State
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.BetterSwipeRefreshLayout
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.addStatusBarView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.zhpan.bannerview.BannerViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscoveryFragment : BaseFragment() {

    /**
     * The EventBus registration here is paired with the unregister in onDestroyView. Running this
     * again without that unregister would make EventBus reject the duplicate registration.
     */
    override fun initLogic() {
        EventBus.getDefault().register(this)
        initRecyclerView()
        combineTabWithRecyclerView()
        fetchAllDatas()
    }

    override fun onDestroyView() {
        // Unregistering before the view is torn down stops the two @Subscribe handlers from
        // touching the adapter or calling requireView() once no view exists.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * One-shot flag set by onTabSelected. The next onScrolled call consumes it, so the scroll
     * caused by jumping to a tab's row does not move the tab indicator back.
     */
    private var stopRecyclerViewScroll: Boolean = false
    /**
     * One-shot flag set by the scroll listener just before it selects a tab itself. onTabSelected
     * consumes it, so that selection does not scroll the list a second time.
     */
    private var stopTabLayoutScroll = false

    /**
     * Sets up the section list, its two click handlers and the app-bar listener that gates
     * pull-to-refresh. The lazy adapter is created on its first access here.
     */
    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_discovery)
            .init(
                LinearLayoutManager(getContext()),
                mDiscoveryVideoCategoryListAdapter
            )
            .also {
                // Adds a 20dp divider between section rows.
                it.addItemDecoration(
                    SimpleDivider(
                        ConvertUtils.dp2px(20f), true,
                        true
                    )
                )
                it.isNestedScrollingEnabled = true
            }

        // Handles taps on child views of a section row. Only the more button acts: type 6, 7 or 8
        // opens that type's full-list activity. Any other view or type is still reported as
        // handled (true) whenever the row exists.
        mDiscoveryVideoCategoryListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, view: View, position: Int): Boolean {
                val entity = mDiscoveryVideoCategoryListAdapter.getItem(position)
                return if (entity != null) {
                    // The more-button id comes from a different R class than the one used for this
                    // fragment's own views.
                    if (view.id == com.telrilio.parent.myx.R.id.tv_more) {
                        // 6: 教学理念, 7: 级别效果, 8: 明星作品
                        when (entity.type) {
                            6 -> {
                                DiscoveryIdeaListActvity.start(getContext())
                            }
                            7 -> {
                                DiscoveryEffectListActvity.start(getContext())
                            }
                            8 -> {
                                DiscoveryStarListActivity.start(getContext())
                            }
                        }
                    }
                    true
                } else {
                    false
                }
            }

        })

        // Handles taps on a video inside a section. groupPosition picks the adapter row and
        // childPosition indexes straight into that row's video list. Types 6 and 7 pass
        // discoveryVideoId, type 8 passes starVideoId, and each passes its type code too. If the
        // row's list is null, nothing opens, but true is still returned.
        mDiscoveryVideoCategoryListAdapter.onInnerChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(
                parent: ViewGroup,
                view: View,
                groupPosition: Int,
                childPosition: Int
            ): Boolean {
                val entity = mDiscoveryVideoCategoryListAdapter.getItem(groupPosition)
                return if (entity != null) {
                    when (entity.type) {
                        6 -> {
                            entity.ideaVideoDatas?.let { list ->
                                DiscoveryVideoPlayActivity.start(
                                    getContext(),
                                    list[childPosition].discoveryVideoId,
                                    entity.type
                                )
                            }
                        }
                        7 -> {
                            entity.effectVideoDatas?.let { list ->
                                DiscoveryVideoPlayActivity.start(
                                    getContext(),
                                    list[childPosition].discoveryVideoId,
                                    entity.type
                                )
                            }
                        }
                        8 -> {
                            entity.starVideoDatas?.let { list ->
                                DiscoveryVideoPlayActivity.start(
                                    getContext(),
                                    list[childPosition].starVideoId,
                                    entity.type
                                )
                            }
                        }
                    }
                    true
                } else {
                    false
                }
            }
        })

        // Records every app bar state change in mAppBarLayoutState, which the tab and banner
        // handlers read. Pull-to-refresh is enabled only while the bar is fully expanded.
        requireView().findViewById<AppBarLayout>(R.id.appbarLayout_discovery)
            .addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                    // A null state is stored as EXPANDED, yet the when below sends null to the
                    // else branch. So a null state disables refresh while the stored state reads
                    // EXPANDED.
                    mAppBarLayoutState = state ?: State.EXPANDED
                    when (state) {
                        State.EXPANDED -> {
                            // 展开状态
                            requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout)
                                .isEnabled = true
                        }
                        State.COLLAPSED -> {
                            // 折叠状态
                            requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout)
                                .isEnabled = false
                        }
                        else -> {
                            // 中间状态
                            requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout)
                                .isEnabled = false
                        }
                    }
                    Log.d(
                        TAG,
                        "appbarLayout onStateChanged state=$state swipeLayout.isEnabled=${requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout).isEnabled}"
                    )
                }
            })
    }

    /**
     * Updates one star video's play count in place. It finds the type-8 row and the video with the
     * event's starVideoId, then redraws only that row. If either the row or the video is missing,
     * nothing changes.
     */
    @Subscribe
    public fun onDiscoveryVideoWatched(event: DiscoveryVideoWatched) {
        val entity = mDiscoveryVideoCategoryListAdapter.getDataByType(8)
        val video = entity?.starVideoDatas?.find { it.starVideoId == event.starVideoId }
        if (video != null) {
            video.playCount = event.viewCount
            // getDataIndexByType(8) gives the row's adapter position, so only that section is
            // rebound, not the whole list.
            mDiscoveryVideoCategoryListAdapter.notifyItemChanged(
                mDiscoveryVideoCategoryListAdapter
                    .getDataIndexByType(8)
            )
        }
    }

    /**
     * Ties tab index i to adapter position i. Scrolling the list selects the tab for the first
     * visible row, and picking a tab scrolls its row to the top. The two stop flags break the loop
     * in which each side would otherwise drive the other.
     */
    fun combineTabWithRecyclerView() {
        //实现滑动item分组，tab自动切换并移动到Top
        requireView().findViewById<RecyclerView>(R.id.rv_discovery).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.i(TAG, "onScrollStateChanged == State : $newState")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                //第一个可见的position
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // The flag is checked only after the first visible position is read, and it is
                // cleared before returning. Exactly one scroll callback after a tab click is
                // ignored.
                if (stopRecyclerViewScroll) {
                    stopRecyclerViewScroll = false
                    return
                }

                // The indicator is moved on every scroll. Selecting a real tab happens only when
                // the condition below holds.
                Log.d(TAG, "firstPosition=$firstVisibleItemPosition")
//                将tab指示器移动到第一个可见的position
                requireView().findViewById<TabLayout>(R.id.tab_discovery).setScrollPosition(
                    firstVisibleItemPosition, 0f, true
                )
//              判断当前第一个可见的列表中的index和选中的tab是否相同
                if (lastPosition != requireView().findViewById<TabLayout>(R.id.tab_discovery)
                        .getSelectedTabPosition()
                    && firstVisibleItemPosition != requireView().findViewById<TabLayout>(R.id.tab_discovery)
                        .getSelectedTabPosition()
                ) {
                    // Example: lastPosition -1, selected tab 0, first visible row 1. Both checks
                    // pass, so the flag is set, lastPosition becomes 0 and tab 1 is selected.
                    // Next, with selected 1, lastPosition 0 and first visible 2, tab 2 is selected
                    // and lastPosition becomes 1.
                    stopTabLayoutScroll = true
                    lastPosition = requireView().findViewById<TabLayout>(R.id.tab_discovery)
                        .getSelectedTabPosition()
                    // getTabAt returns null for an index beyond the tab count, so a row without a
                    // matching tab selects nothing.
                    requireView().findViewById<TabLayout>(R.id.tab_discovery).getTabAt(
                        firstVisibleItemPosition
                    )?.select()
                }
            }
        })

        requireView().findViewById<TabLayout>(R.id.tab_discovery)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // A selection made by the scroll listener is swallowed here by the flag. A user
                // selection sets stopRecyclerViewScroll, then moves the list.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    Log.i(TAG, "onTabSelected position=" + tab.position)
                    if (stopTabLayoutScroll) {
                        stopTabLayoutScroll = false
                        return
                    }
                    stopRecyclerViewScroll = true

                    // Any tab other than the first collapses the app bar first, unless it is
                    // already collapsed, so the chosen section lands below the tabs. Tab 0 leaves
                    // the bar as it is.
                    if (tab.position != 0 && mAppBarLayoutState != State.COLLAPSED) requireView()
                        .findViewById<AppBarLayout>(R.id.appbarLayout_discovery)
                        .setExpanded(false)
                    //tab被选中时，将对应的RecyclerView中的列表滑动到可见区域
                    val view = requireView().findViewById<RecyclerView>(R.id.rv_discovery)

                    (view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        tab.position, 0
                    )
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    /**
     * Latest app bar state, written only by the AppBarStateChangeListener. It starts as EXPANDED
     * before any callback arrives.
     */
    var mAppBarLayoutState: State = State.EXPANDED

    /**
     * Inserts the status-bar view into the root layout and makes pull-to-refresh reload all four
     * data sources.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //添加状态栏View
        requireView().findViewById<LinearLayout>(R.id.root_discovery).addStatusBarView()
        requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchAllDatas()
                }

            })
    }

    /**
     * Tab index last seen selected by the scroll listener. It starts at -1 so the first comparison
     * can never match a real tab.
     */
    var lastPosition = -1

    /**
     * Starts four requests that finish independently. A section row that does not exist yet is
     * appended when its response arrives, so rows are added in arrival order. Each one still
     * carries sortNo 0, 1 or 2.
     */
    private fun fetchAllDatas() {
        getIdeaVideoData()
        getEffectVideoData()
        getStarVideoData()
        getBannerList()
    }

    //发现列表adapter
    private val mDiscoveryVideoCategoryListAdapter: DiscoveryAdapter by lazy {
        // The single adapter holding one DiscoveryEntity per section type. All three fetchers and
        // the watched-video handler change it.
        DiscoveryAdapter()
    }

    /**
     * Switching child reloads every section and the banner, the same as a pull-to-refresh.
     */
    @Subscribe
    fun onReceiveEvent(changeChildEvent: ChangeChildEvent) {
        fetchAllDatas()
    }

    /**
     * 获取儿童教育理念列表
     */
    private fun getIdeaVideoData() {
        // Handles the type-6 section. A null or empty response removes the row. A missing row is
        // created around the response list itself, cast to a mutable list. An existing row keeps
        // its list object and has its contents replaced.
        DiscoveryModel.getIdeaVideoList()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                override fun onSuccess(t: List<DiscoveryVideoBean>?) {
//                添加教育理念数据
                    if (t.isNullOrEmpty()) mDiscoveryVideoCategoryListAdapter.removeDataByType(
                        6
                    )
                    else {
                        // getDataByType(6) is looked up again on each line below, so clear and
                        // addAll act on the same list that the row holds.
                        if (mDiscoveryVideoCategoryListAdapter.getDataByType(
                                6
                            ) == null
                        ) mDiscoveryVideoCategoryListAdapter.getData().add(
                            DiscoveryEntity(
                                6,
                                "教学理念",
                                ideaVideoDatas = t as MutableList<DiscoveryVideoBean>,
                                sortNo = 0
                            )
                        )
                        else {
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                6
                            )?.ideaVideoDatas?.clear()
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                6
                            )?.ideaVideoDatas?.addAll(t)
                        }
                    }
                    // Runs after all three branches, so additions, refills and removals all reach
                    // the RecyclerView.
                    mDiscoveryVideoCategoryListAdapter.notifyDataChanged()
                }

                // Each of the three section requests turns off the refresh spinner when it
                // finishes. The spinner therefore stops when the first of them ends, not the last.
                // The banner request does not touch the spinner.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }
            })
    }

    /**
     * 获取效果展示列表
     */
    private fun getEffectVideoData() {
        // Same add, refill or remove pattern as the type-6 fetch, for the type-7 section with
        // sortNo 1.
        DiscoveryModel.getEffectVideoList()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                override fun onSuccess(t: List<DiscoveryVideoBean>?) {
                    if (t.isNullOrEmpty()) mDiscoveryVideoCategoryListAdapter.removeDataByType(
                        7
                    )
                    else {
                        if (mDiscoveryVideoCategoryListAdapter.getDataByType(
                                7
                            ) == null
                        ) mDiscoveryVideoCategoryListAdapter.getData().add(
                            DiscoveryEntity(
                                7,
                                "级别效果",
                                effectVideoDatas = t as MutableList<DiscoveryVideoBean>,
                                sortNo = 1
                            )
                        )
                        else {
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                7
                            )?.effectVideoDatas?.clear()
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                7
                            )?.effectVideoDatas?.addAll(t)
                        }
                    }
                    mDiscoveryVideoCategoryListAdapter.notifyDataChanged()
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }
            })
    }

    /**
     * Same pattern for the type-8 section with sortNo 2. Its StarWorksVideoBean items are the
     * objects whose playCount onDiscoveryVideoWatched changes in place.
     */
    private fun getStarVideoData() {
        DiscoveryModel.getStarVideoList()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {
                override fun onSuccess(t: List<StarWorksVideoBean>?) {
                    if (t.isNullOrEmpty()) mDiscoveryVideoCategoryListAdapter.removeDataByType(
                        8
                    )
                    else {
                        if (mDiscoveryVideoCategoryListAdapter.getDataByType(
                                8
                            ) == null
                        ) mDiscoveryVideoCategoryListAdapter.getData().add(
                            DiscoveryEntity(
                                8,
                                "明星作品",
                                starVideoDatas = t as MutableList<StarWorksVideoBean>,
                                sortNo = 2
                            )
                        )
                        else {
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                8
                            )?.starVideoDatas?.clear()
                            mDiscoveryVideoCategoryListAdapter.getDataByType(
                                8
                            )?.starVideoDatas?.addAll(t)
                        }
                    }
                    mDiscoveryVideoCategoryListAdapter.notifyDataChanged()
                }

                override fun onLoadFinish() {
                    super.onLoadFinish()
                    requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }
            })
    }

    /**
     * Last ViewPager2 scroll state reported by the banner, read in onPageScrolled to tell a user
     * drag from settling or idle.
     */
    var mBannerState = 0

    /**
     * On each successful response, configures the banner, adds a page-change callback that gates
     * pull-to-refresh, then fills it from the response.
     */
    private fun getBannerList() {
        // Bound to DESTROY_VIEW, like the list requests.
        DiscoveryModel.getDiscoveryBannerList().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<DiscoveryBannerBean>>() {
                override fun onSuccess(t: List<DiscoveryBannerBean>?) {
                    requireView().findViewById<BannerViewPager<DiscoveryBannerBean>>(R.id.banner_view)
                        .also {
                            // The banner loops, and its indicator uses slide mode 2, two slider
                            // colours parsed from hex strings and a 5dp radius for both states.
                            it.setCanLoop(true)
                            it.setIndicatorSlideMode(2)
                            it.setIndicatorSliderColor(Color.parseColor("#4D000000"),Color.parseColor("#FFFFFFFF"))
                            it.setIndicatorSliderRadius(ConvertUtils.dp2px(5f), ConvertUtils.dp2px(5f))
                            // Hands the fragment's lifecycle to the banner view.
                            it.setLifecycleRegistry(lifecycle)
                            it.setPageMargin(it.resources.getDimensionPixelOffset(R.dimen.dp_10))
                            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                override fun onPageScrollStateChanged(state: Int) {
                                    super.onPageScrollStateChanged(state)
                                    mBannerState = state
                                }

                                override fun onPageScrolled(
                                    position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
                                ) {
                                    super.onPageScrolled(
                                        position,
                                        positionOffset,
                                        positionOffsetPixels
                                    )

                                    Log.d(TAG, "onPageScrolled position=$position positionOffset=$positionOffset positionOffsetPixels=$positionOffsetPixels mBannerState=$mBannerState")

                                    // Refresh is enabled only when the app bar is expanded, the
                                    // user is not dragging the banner, and the page sits at offset
                                    // 0. Example: a drag at 120px disables it, and settling back
                                    // to 0 px with the bar expanded enables it again.
                                    requireView().findViewById<BetterSwipeRefreshLayout>(R.id.swipeLayout).isEnabled =
                                        mAppBarLayoutState == State.EXPANDED && mBannerState != ViewPager2.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0
                                }
                            })
                        }.apply {
                            // Page clicks read the same response list t by position, so the
                            // clicked page's jumpUrl and slogan match its data. A null slogan
                            // becomes an empty title, and 3 is passed through to WebViewActivity.
                            val adapter = DiscoveryBannerAdapter()
                            setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
                                override fun onPageClick(clickedView: View, position: Int) {
                                    WebViewActivity.start(context, t?.get(position)?.jumpUrl, t?.get(position)?.slogan ?: "", 3)
                                }
                            })
                            setAdapter(adapter)
                            // Builds the banner pages from the response list once the adapter and
                            // click listener are set.
                            create(t as List<DiscoveryBannerBean>)
                        }
                }
            })
    }

    /**
     * The layout that supplies every view id looked up with requireView() in this fragment.
     */
    override fun getLayoutId(): Int = R.layout.fragment_discovery
}

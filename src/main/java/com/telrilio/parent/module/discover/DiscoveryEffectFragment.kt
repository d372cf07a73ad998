/*
 * Shows a vertical list of up to three video sections, keyed by entity type 6, 7 and 8, for one
 * effect-video category passed in through the fragment arguments. The type 7 section is filled
 * from those arguments after a short timer. The type 6 and 8 sections are fetched from
 * DiscoveryModel, two items each, whenever the list's load listener fires. Each result either
 * refills the inner list of an existing section or appends a new section, and an empty result
 * removes that section. Clicks open the player or a full list, and EventBus watch events update
 * star play counts in place.
 */
package com.telrilio.parent.module.discover

import com.melmemex.OnChildClickListener
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.DiscoveryVideoWatched
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.discover.adapter.DiscoveryAdapter
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.module.discover.bean.EffectVideoCategoryBean
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.module.discover.model.DiscoveryModel
import com.telrilio.parent.utils.init
import com.melmemex.app.BaseFragment
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.layout_recyclerview_basic_white.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DiscoveryEffectFragment : BaseFragment() {

    companion object {
        const val DISCOVERY_EFFECT_CATEGORY = "discovery_effect_category"
        /**
         * Stores the category as a Parcelable under DISCOVERY_EFFECT_CATEGORY, the same key
         * mEffectVideoIntentData reads back.
         */
        fun newInstance(effectVideoCategoryBean: EffectVideoCategoryBean) =
                DiscoveryEffectFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(DISCOVERY_EFFECT_CATEGORY, effectVideoCategoryBean)
                    }
                }
    }

    override fun getLayoutId(): Int = R.layout.layout_recyclerview_basic_white


    /**
     * Read once on first access; it is null when the fragment was created without arguments.
     */
    val mEffectVideoIntentData by lazy {
        arguments?.getParcelable<EffectVideoCategoryBean>(DISCOVERY_EFFECT_CATEGORY)
    }
    private val mDiscoveryEffectListAdapter by lazy { DiscoveryAdapter() }

    override fun initLogic() {
        // Registration here is paired with the unregister call in onDestroyView, so
        // onDiscoveryVideoWatched only runs between the two.
        EventBus.getDefault().register(this)
        initRecyclerView()

        recyclerView?.getFirstPage()
    }

    private fun initRecyclerView() {
        recyclerView.init(LinearLayoutManager(context), mDiscoveryEffectListAdapter)
                .addItemDecoration(SimpleDivider(ConvertUtils.dp2px(20f), true, false))

        // item types: 6 = teaching idea, 7 = effect, 8 = star works
        mDiscoveryEffectListAdapter.onInnerChildClickListener = OnChildClickListener { parent, childView, position, position2 ->
            mDiscoveryEffectListAdapter.getItem(position)?.also {
                // position picks the section row, and position2 indexes that section's inner list,
                // so position2 must be within the list's bounds.
                when (it.type) {
                    6 -> {
                        it.ideaVideoDatas?.let {
                            data ->
                            DiscoveryVideoPlayActivity.start(context!!, data[position2].discoveryVideoId, it.type)
                        }
                    }
                    7 -> {
                        it.effectVideoDatas?.let {
                            data ->
                            DiscoveryVideoPlayActivity.start(context!!, data[position2].discoveryVideoId, it.type)
                        }
                    }
                    // Star works are played by starVideoId, while the other two types pass
                    // discoveryVideoId.
                    8 -> {
                        it.starVideoDatas?.let {
                            data ->
                            DiscoveryVideoPlayActivity.start(context!!, data[position2].starVideoId, it.type)
                        }
                    }
                }
            }

            // The click is reported as handled for every row, even when the type matches none of
            // the branches.
            true
        }

        mDiscoveryEffectListAdapter.setOnItemChildClickListener { parent, childView, position ->
            mDiscoveryEffectListAdapter.getItem(position)?.let {
                when (childView.id) {
                    // Only the idea and star sections open a full list; a tap on tv_more in the
                    // effect section does nothing.
                    com.telrilio.parent.myx.R.id.tv_more -> {
                        when (it.type) {
                            6 -> DiscoveryIdeaListActvity.start(context!!)
                            8 -> DiscoveryStarListActivity.start(context!!)
                        }
                    }
                }

                // The result is false only when no item exists at position.
                true
            } ?: false
        }

        // The page number is ignored, so every load refetches both random sections from scratch.
        recyclerView.setLoadMoreListener { page ->
            getIdeaRandomList()
            getStarRandomList()
        }

        swipeLayout.setOnRefreshListener(object : SwipeLayout.OnRefreshListener {
            override fun onRefresh() {
                recyclerView.getFirstPage(false)
            }
        })

        // Runs once, 200 ms after setup, on the main thread; errors are swallowed by the empty
        // handler.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null videoList makes this test false, so it falls to the else branch. That
                    // branch then adds a type 7 section with null effectVideoDatas, or clears the
                    // existing one and adds nothing to it.
                    if (mEffectVideoIntentData?.videoList?.isEmpty() == true) {
                        mDiscoveryEffectListAdapter.removeDataByType(7)
                        mDiscoveryEffectListAdapter.notifyDataChanged()
                        // Both branches end by marking the list as having nothing more to load.
                        mDiscoveryEffectListAdapter.NoMoreLoad()
                    } else {
                        if (mDiscoveryEffectListAdapter.getDataByType(7) == null) {
                            // data.add appends, so the order of sections depends on whether the
                            // timer or each network response finishes first.
                            mDiscoveryEffectListAdapter.data.add(DiscoveryEntity(7,
                                    mEffectVideoIntentData?.text,
                                    effectVideoDatas = mEffectVideoIntentData?.videoList?.toMutableList()))
                        } else {
                            mDiscoveryEffectListAdapter.getDataByType(7)?.effectVideoDatas?.clear()
                            mDiscoveryEffectListAdapter.getDataByType(7)?.effectVideoDatas?.addAll(mEffectVideoIntentData?.videoList ?: emptyList<DiscoveryVideoBean>())
                        }
                        mDiscoveryEffectListAdapter.notifyDataChanged()
                        mDiscoveryEffectListAdapter.NoMoreLoad()
                    }
                }, {})
    }

    private fun getIdeaRandomList() {
        // Requests two items; the subscription is disposed when the fragment reaches DESTROY.
        DiscoveryModel.getIdeaRandomList(2)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<DiscoveryVideoBean>>() {
                    override fun onSuccess(data: List<DiscoveryVideoBean>?) {
                        // A null or empty reply removes the whole section instead of leaving an
                        // empty header.
                        if (data.isNullOrEmpty()) {
                            mDiscoveryEffectListAdapter.removeDataByType(6)
                        } else {
                            if (mDiscoveryEffectListAdapter.getDataByType(6) == null) {
                                mDiscoveryEffectListAdapter.data.add(DiscoveryEntity(6,
                                        "\u6559\u5b66\u7406\u5ff5",
                                        ideaVideoDatas = data as MutableList<DiscoveryVideoBean>))
                            } else {
                                // Refilling the existing list in place keeps the section at its
                                // current index.
                                mDiscoveryEffectListAdapter.getDataByType(6)?.ideaVideoDatas?.clear()
                                mDiscoveryEffectListAdapter.getDataByType(6)?.ideaVideoDatas?.addAll(data)
                            }
                        }
                        mDiscoveryEffectListAdapter.notifyDataChanged()
                    }
                })
    }

    private fun getStarRandomList() {
        DiscoveryModel.getStarRandomList(2)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : BaseSubscriber<List<StarWorksVideoBean>>() {
                    override fun onSuccess(data: List<StarWorksVideoBean>?) {
                        if (data.isNullOrEmpty()) {
                            mDiscoveryEffectListAdapter.removeDataByType(8)
                        } else {
                            if (mDiscoveryEffectListAdapter.getDataByType(8) == null) {
                                mDiscoveryEffectListAdapter.data.add(DiscoveryEntity(8,
                                        "\u660e\u661f\u4f5c\u54c1",
                                        starVideoDatas = data as MutableList<StarWorksVideoBean>))

                            } else {
                                mDiscoveryEffectListAdapter.getDataByType(8)?.starVideoDatas?.clear()
                                mDiscoveryEffectListAdapter.getDataByType(8)?.starVideoDatas?.addAll(data)
                            }
                        }
                        mDiscoveryEffectListAdapter.notifyDataChanged()
                    }

                    // Only the star request ends the swipe-refresh spinner, and it does so whether
                    // the load succeeded or not.
                    override fun onLoadFinish() {
                        super.onLoadFinish()
                        swipeLayout?.isRefreshing = false
                    }
                })
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onDiscoveryVideoWatched(event: DiscoveryVideoWatched) {
        // Searches only the star section, matching on starVideoId; if none matches, nothing
        // changes.
        val starVideoBean = mDiscoveryEffectListAdapter.getDataByType(8)
                ?.starVideoDatas
                ?.firstOrNull {
                    it.starVideoId == event.starVideoId
                }
        starVideoBean?.apply {
            this.playCount = event.viewCount
            // Refreshes the whole type 8 row, because the play count is shown inside that
            // section's inner list.
            mDiscoveryEffectListAdapter.notifyItemChanged(mDiscoveryEffectListAdapter.getDataIndexByType(8))
        }
    }

}

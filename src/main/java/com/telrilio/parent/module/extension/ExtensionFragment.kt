/*
 * Shows a scrolling list with a header row and up to three content sections: child songs, cartoons
 * and picture books. The view's load-more callback fires three independent requests. Each request
 * adds its section to the shared adapter, refreshes it in place, or removes it, and then notifies
 * the adapter. Pull-to-refresh, the first display and a ChangeChildEvent from EventBus all restart
 * paging through getFirstPage. Taps on items, "more" buttons and the banner are routed by section
 * type to the matching activity.
 */
package com.telrilio.parent.module.extension

import com.melmemex.OnChildClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.extension.adapter.ExtensionAdapter
import com.telrilio.parent.module.extension.bean.ExtensionEntity
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.module.extension.model.ExtensionModel
import com.telrilio.parent.utils.init
import com.telrilio.parent.utils.log.LogUtil
import com.telrilio.parent.widget.ThinTextView
import com.melmemex.LoadMoreListener
import com.melmemex.app.BaseFragment
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_extension.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ExtensionFragment : BaseFragment() {

    /**
     * Lives with the fragment instance rather than the view, so sections loaded for an earlier
     * view stay in its data after the view is recreated.
     */
    private val mExtensionAdapter by lazy {
        ExtensionAdapter()
    }

    override fun getLayoutId() = R.layout.fragment_extension

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two must stay balanced per view.
        EventBus.getDefault().register(this)
        root_extension.addStatusBarView()
        initRecyclerView()
        swipeLayout.setOnRefreshListener {
            rv_extension.getFirstPage(false)
        }
        // Runs after the adapter and listeners are set up, so the first load has somewhere to
        // deliver its data.
        rv_extension.getFirstPage()
    }

    fun initRecyclerView() {
        with(rv_extension.init(LinearLayoutManager(getContext()), mExtensionAdapter)) {
            addItemDecoration(SimpleDivider(ConvertUtils.dp2px(24f), false, true))
        }
        // The three requests run in parallel, and a section missing from the adapter is appended
        // at the end, so on first load the section order follows the order in which the responses
        // arrive.
        rv_extension.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore(currentPage: Int) {
                getChildsongData()
                getCartoonData()
                getPicbookData()
            }
        })
        // 子类跳转
        mExtensionAdapter.apply {
            // Called inside apply but resolves to the fragment's own initHeader, which attaches
            // the header to this adapter.
            initHeader()
            // position selects the section entity, and childPosition indexes into that section's
            // own list.
            onInnerChildClickListener = OnChildClickListener { _, _, position, childPosition ->
                val extensionEntity = getItem(position)
                extensionEntity ?: return@OnChildClickListener false
                when (extensionEntity.type) {
                    // 儿歌
                    ExtensionType.CHILDSONG -> {
                        // Element 0 of the child-song list is opened by the banner click below, so
                        // inner positions are shifted by one: childPosition 0 opens element 1.
                        val videoSeries = extensionEntity.childsongDatas?.get(childPosition + 1)
                        videoSeries?.let { VideoEpisodeActivity.start(getContext(), it.seriesId, null, null, extensionEntity.type) }
                    }
                    // 动画
                    ExtensionType.CARTOON -> {
                        val videoSeries = extensionEntity.cartoonDatas?.get(childPosition)
                        videoSeries?.let { VideoEpisodeActivity.start(getContext(), it.seriesId, null, null, extensionEntity.type) }
                    }
                    // 绘本
                    ExtensionType.PICBOOK -> {
                        val picbookDetail = extensionEntity.picbookDatas?.get(childPosition)
                        LogUtil.i("${this@ExtensionFragment.javaClass.simpleName}, picbook=$picbookDetail")
                        // A missing entry shows a failure toast instead of opening the detail
                        // screen.
                        if (picbookDetail != null) {
                            PicbookDetailActivity.start(requireContext(), picbookDetail)
                        } else {
                            ToastUtil.toast(requireContext(), "绘本数据获取失败")
                        }
                    }
                }
                true
            }
            setOnItemChildClickListener { _, view, position ->
                val extensionEntity = getItem(position)
                extensionEntity ?: return@setOnItemChildClickListener false
                // The "more" id comes from a different R class than the header's tv_more, so the
                // two click handlers do not overlap.
                when (view.id) {
                    // 查看更多
                    com.telrilio.parent.myx.R.id.tv_more -> {
                        when (extensionEntity.type) {
                            ExtensionType.CARTOON -> VideoSeriesActivity.start(getContext(), ExtensionType.CARTOON)
                            ExtensionType.CHILDSONG -> VideoSeriesActivity.start(getContext(), ExtensionType.CHILDSONG)
                            // Picture books open a category screen; every other type falls through
                            // to the video series list.
                            ExtensionType.PICBOOK -> PicbookCategoryActivity.start(getContext())
                            else -> VideoSeriesActivity.start(getContext(), extensionEntity.type)
                        }
                    }
                    com.telrilio.parent.myx.R.id.iv_video_banner_album -> {
                        val videoSeries = extensionEntity.childsongDatas?.get(0)
                        videoSeries?.let { VideoEpisodeActivity.start(getContext(), it.seriesId, null, null, extensionEntity.type) }
                    }
                }
                true
            }
        }
    }

    private fun initHeader() {
        // Passing the RecyclerView as parent with attachToRoot false gives the header correct
        // layout params without adding it directly; the adapter then takes it as its head view.
        val header = LayoutInflater.from(getContext()).inflate(R.layout.header_extension, rv_extension, false)
        header.findViewById<ThinTextView>(R.id.tv_childsong).setOnClickListener {
            VideoSeriesActivity.start(getContext(), ExtensionType.CHILDSONG)
        }
        header.findViewById<ThinTextView>(R.id.tv_cartoon).setOnClickListener {
            VideoSeriesActivity.start(getContext(), ExtensionType.CARTOON)
        }
        header.findViewById<ThinTextView>(R.id.tv_picbook).setOnClickListener {
            PicbookCategoryActivity.start(getContext())
        }
        // The header's own "more" button only shows a coming-soon toast.
        header.findViewById<ThinTextView>(R.id.tv_more).setOnClickListener {
            ToastUtil.toast(getContext(), "一大波拓展内容即将来袭，敬请期待~")
        }
        mExtensionAdapter.setHeadView(header)
    }

    /**
     * 获取儿歌数据
     */
    private fun getChildsongData() {
        // Disposing at DESTROY_VIEW keeps the callbacks from touching the synthetic view
        // references once the view is gone.
        ExtensionModel.getChildsongList().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<VideoSeriesBean>>() {
                override fun onSuccess(t: List<VideoSeriesBean>?) {
                    // A null or empty response drops the whole section instead of leaving an empty
                    // block.
                    if (t.isNullOrEmpty()) {
                        mExtensionAdapter.removeDataByType(ExtensionType.CHILDSONG)
                    } else {
                        if (mExtensionAdapter.getDataByType(ExtensionType.CHILDSONG) == null) {
                            // The response list itself becomes the section's data, and later
                            // refreshes clear and refill it in place.
                            mExtensionAdapter.data.add(ExtensionEntity(ExtensionType.CHILDSONG, "英文儿歌", R.drawable.ic_childsong_title_icon, childsongDatas = t as MutableList<VideoSeriesBean>))
                        } else {
                            // 更新儿歌数据
                            with(mExtensionAdapter.getDataByType(ExtensionType.CHILDSONG)) {
                                // Clearing and refilling the existing list keeps the same entity
                                // at its current position in the adapter.
                                this?.childsongDatas?.clear()
                            }
                            with(mExtensionAdapter.getDataByType(ExtensionType.CHILDSONG)) {
                                this?.childsongDatas?.addAll(t)
                            }
                        }
                    }
                    // Runs on all three paths, including removal, so the list always redraws after
                    // a response.
                    mExtensionAdapter.notifyDataChanged()
                }

                // Only the child-song request stops the refresh spinner and calls NoMoreLoad,
                // whether or not the cartoon and picture-book requests have finished.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    swipeLayout.setRefreshing(false)
                    mExtensionAdapter.NoMoreLoad()
                }
            })
    }

    /**
     * 获取动画数据
     */
    private fun getCartoonData() {
        ExtensionModel.getCartoonList().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<VideoSeriesBean>>() {
                override fun onSuccess(t: List<VideoSeriesBean>?) {
                    if (t.isNullOrEmpty()) {
                        mExtensionAdapter.removeDataByType(ExtensionType.CARTOON)
                    } else {
                        if (mExtensionAdapter.getDataByType(ExtensionType.CARTOON) == null) {
                            // Same add, refresh or remove flow as the child-song request, but for
                            // the CARTOON section.
                            mExtensionAdapter.data.add(ExtensionEntity(ExtensionType.CARTOON, "原版动画", R.drawable.ic_cartoon_title_icon, cartoonDatas = t as MutableList<VideoSeriesBean>))
                        } else {
                            // 更新动画数据
                            mExtensionAdapter.getDataByType(ExtensionType.CARTOON)?.cartoonDatas?.clear()
                            mExtensionAdapter.getDataByType(ExtensionType.CARTOON)?.cartoonDatas?.addAll(t)
                        }
                    }
                    mExtensionAdapter.notifyDataChanged()
                }
            })
    }

    /**
     * 获取绘本数据
     */
    private fun getPicbookData() {
        ExtensionModel.getPicbookList().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseSubscriber<List<PicbookDetailBean>>() {
                override fun onSuccess(t: List<PicbookDetailBean>?) {
                    if (t.isNullOrEmpty()) {
                        mExtensionAdapter.removeDataByType(ExtensionType.PICBOOK)
                    } else {
                        if (mExtensionAdapter.getDataByType(ExtensionType.PICBOOK) == null) {
                            // Same flow for picture books; the detail click reads from this
                            // picbookDatas list.
                            mExtensionAdapter.data.add(ExtensionEntity(ExtensionType.PICBOOK, "海量绘本", R.drawable.ic_picbook_title_icon, picbookDatas = t as MutableList<PicbookDetailBean>))
                        } else {
                            // 更新绘本数据
                            mExtensionAdapter.getDataByType(ExtensionType.PICBOOK)?.picbookDatas?.clear()
                            mExtensionAdapter.getDataByType(ExtensionType.PICBOOK)?.picbookDatas?.addAll(t)
                        }
                    }
                    mExtensionAdapter.notifyDataChanged()
                }
            })
    }

    override fun onDestroyView() {
        // Unregistering before super keeps events from reaching a fragment whose view is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveEvent(changeChildEvent: ChangeChildEvent) {
        // A change of child reloads every section from the first page.
        rv_extension.getFirstPage(false)
    }
}

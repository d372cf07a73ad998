/*
 * Shows a vertical list of sections, each a two-column grid, where each VideoSeasonEntity's type
 * picks both the section layout and its place in the order. Type 1 builds an untitled season grid
 * backed by VideoSeasonAdapter. Any other type builds a titled recommendation grid with a more
 * button, backed by ExtensionCartoonAdapter. Taps inside either inner grid go to
 * onInnerChildClickListener with both the outer section position and the inner cell position, so a
 * caller can tell which section and which cell was tapped.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeasonEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.DrawableCenterTextView
import com.melmemex.OnChildClickListener
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoSeasonNewAdapter : BaseRecyclerAdapter<VideoSeasonEntity, BaseViewHolder<VideoSeasonEntity>>() {
    /**
     * Receives taps from the inner grids, and taps are dropped while it is null. The click lambdas
     * read this property at tap time, so it can be set after holders are created.
     */
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoSeasonEntity> {
        return if (viewType == 1) {
            VideoSeasonCategoryViewHolder(parent).apply {
                // adapterPosition is read when the tap happens, not when the holder is built, so
                // the outer index stays correct after sections are re-sorted or removed. Example:
                // tapping the third cell of the section at index 0 reports outer 0 and inner 2.
                mVideoSeasonAdapter.setOnItemClickListener { _, view, position ->
                    onInnerChildClickListener?.onChildClick(parent, view, adapterPosition, position)
                }
            }
        } else {
            VideoSeriesRecommendViewHolder(parent).apply {
                mSeriesRecommendAdapter.setOnItemClickListener { _, view, position ->
                    onInnerChildClickListener?.onChildClick(parent, view, adapterPosition, position)
                }
            }
        }
    }

    override fun onViewHolderBind(holder: BaseViewHolder<VideoSeasonEntity>?, position: Int) {
        super.onViewHolderBind(holder, position)
    }

    /**
     * Returns the first section whose type matches, or null if none matches; if two sections share
     * a type, the later one is never returned.
     */
    fun getDataByType(videoSeriesType: Int): VideoSeasonEntity? {
        return data.find {
            it.type == videoSeriesType
        }
    }

    /**
     * Removes only the first matching section and does not refresh the list. Call
     * notifyDataChanged afterwards so the list is re-sorted and redrawn.
     */
    fun removeDataByType(videoSeriesType: Int) {
        val entity = data.find {
            it.type == videoSeriesType
        }
        if (entity != null) {
            data.remove(entity)
        }
    }

    /**
     * The entity's type doubles as the view type that onViewHolderCreate reads: 1 picks the season
     * holder and every other value picks the recommendation holder.
     */
    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * Sorting by ascending type before the refresh sets the on-screen order no matter how items
     * were added. For example, types [2, 1] show the type 1 section first. Lists with zero or one
     * item skip the sort.
     */
    override fun notifyDataChanged() {
        // 排序
        data.apply {
            if (size > 1) {
                sortBy { it.type }
            }
        }
        super.notifyDataChanged()
    }

    inner class VideoSeriesRecommendViewHolder(parent: ViewGroup) : BaseViewHolder<VideoSeasonEntity>(R.layout.item_category_list, parent) {
        lateinit var mTvTitle: TextView
        lateinit var mTvMore: TextView
        lateinit var mRecyclerView: RecyclerView
        lateinit var mSeriesRecommendAdapter: ExtensionCartoonAdapter
        override fun init(context: Context?) {
            super.init(context)
            mTvTitle = itemView.findViewById(R.id.tv_title)
            mTvMore = itemView.findViewById<DrawableCenterTextView>(R.id.tv_more)
            // The more button is always shown for this section and is registered as a child click
            // target, so its taps are reported apart from the grid cells.
            mTvMore.switchVisible(true)
            mRecyclerView = itemView.findViewById(R.id.rv_item_category)
            mSeriesRecommendAdapter = ExtensionCartoonAdapter()
            // Builds a two-column grid. The 10dp spacing decoration is added only when none is
            // attached, so the spacing is never doubled.
            mRecyclerView.init(layoutManger = GridLayoutManager(context, 2), bindAdapter = mSeriesRecommendAdapter)
                    .apply {
                        if (itemDecorationCount == 0) {
                            addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
                        }
                    }
            addOnChildItemClickListener(mTvMore)
        }

        override fun bind(item: VideoSeasonEntity, position: Int) {
            super.bind(item, position)
            mTvTitle.text = "相关推荐"
            // Copies the section's list into the inner adapter's own list rather than sharing it,
            // and a null recommendation list clears the grid. If the inner list is null, nothing
            // is copied, but the refresh below still runs.
            mSeriesRecommendAdapter.data?.apply {
                clear()
                addAll(item.videoSeriesRecommendData ?: ArrayList())
            }
            mSeriesRecommendAdapter.notifyDataSetChanged()
        }
    }

    inner class VideoSeasonCategoryViewHolder(parent: ViewGroup) : BaseViewHolder<VideoSeasonEntity>(R.layout.item_category_list_notitle, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mVideoSeasonAdapter: VideoSeasonAdapter
        override fun init(context: Context?) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.rv_item_category)
            mVideoSeasonAdapter = VideoSeasonAdapter()
            mRecyclerView.init(layoutManger = GridLayoutManager(this.context, 2), bindAdapter = mVideoSeasonAdapter)
                    .apply {
                        if (itemDecorationCount == 0) {
                            addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
                        }
                    }
        }

        override fun bind(item: VideoSeasonEntity, position: Int) {
            super.bind(item, position)
            mVideoSeasonAdapter.apply {
                // Hands the season list to the inner adapter and refreshes it through
                // notifyDataChanged, the same hook that the outer adapter overrides to sort.
                setData(item.videoSeasonData)
                notifyDataChanged()
            }
        }
    }
}

/*
 * Shows each video series as a row with a title, a two-column grid of up to four of its seasons,
 * and a more control when the series has at least four seasons. The outer adapter creates one
 * holder per row; the holder's init builds its inner grid adapter, and bind refills that grid for
 * whichever series the row now shows. Clicks on grid items are passed up through
 * onInnerChildClickListener with the row's data index and the inner item position.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.utils.init
import com.melmemex.OnChildClickListener
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoSeriesCategoryAdapter : BaseRecyclerAdapter<VideoSeriesBean, VideoSeriesCategoryAdapter.VideoViewHolder>() {
    /**
     * Read at click time, so it can be set after holders exist; while null, inner-item clicks are
     * dropped.
     */
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // adapterPosition is read when the click happens, not when the holder is made, so the
        // reported row tracks later moves; e.g. adapter position 3 with headersCount 1 reports row
        // 2.
        return VideoViewHolder(R.layout.item_category_list, parent).apply {
            // Forward clicks on inner items as child clicks of this row
            mVideoSeriesAdapter.setOnItemClickListener { _, view, position ->
                onInnerChildClickListener?.onChildClick(
                    parent,
                    view,
                    adapterPosition - headersCount,
                    position
                )
            }
        }
    }

    class VideoViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<VideoSeriesBean>(resId, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mTvTitle: TextView
        lateinit var mTvMore: TextView
        lateinit var mVideoSeriesAdapter: VideoSeriesAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.rv_item_category)
            mTvTitle = itemView.findViewById(R.id.tv_title)
            mTvMore = itemView.findViewById(R.id.tv_more)
            mVideoSeriesAdapter = VideoSeriesAdapter()
            // The count check adds the 10 dp spacing only if the list has no decoration yet, so a
            // repeat setup cannot stack spacing.
            mRecyclerView.init(GridLayoutManager(context, 2), mVideoSeriesAdapter).apply {
                if (itemDecorationCount == 0) {
                    addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
                }
            }
            addOnChildItemClickListener(mTvMore)
        }

        override fun bind(item: VideoSeriesBean?, position: Int) {
            super.bind(item, position)
            mTvTitle.text = item?.name
            // The grid gets at most the first four seasons; a null item or season list passes null
            // instead.
            mVideoSeriesAdapter.setData(item?.seasonList?.take(4))
            mVideoSeriesAdapter.notifyDataChanged()
            // Because of the cap above, size 4 means the series had four or more seasons, e.g. 6
            // seasons show 4 tiles plus more, 3 seasons show 3 tiles and no more.
            mTvMore.switchVisible(mVideoSeriesAdapter.data.size >= 4)
        }
    }
}

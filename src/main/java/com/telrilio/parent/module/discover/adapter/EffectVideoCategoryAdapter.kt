/*
 * Shows a list of video categories, where each row has a title above its own two-column grid of
 * videos. Each row holder builds its nested grid and adapter once in init, and bind then swaps in
 * that category's title and video list. A tap on a video inside a nested grid goes to that grid's
 * item listener, which passes it outward through onInnerChildClickListener. The outward call
 * carries both the category's index in the outer list and the video's index within its grid.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.EffectVideoCategoryBean
import com.telrilio.parent.utils.init
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 *
 * 分区最新视频
 */
class EffectVideoCategoryAdapter : BaseRecyclerAdapter<EffectVideoCategoryBean, EffectVideoCategoryAdapter.EffectVideoCategoryViewHolder>() {

    /**
     * Holds one category row; its nested RecyclerView and adapter stay with the holder across
     * recycling, and only their data changes.
     */
    class EffectVideoCategoryViewHolder(layoutId: Int, parent: ViewGroup) :
        BaseViewHolder<EffectVideoCategoryBean>(layoutId, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mDiscoveryIdeaAndEffectVideoAdapter: DiscoveryIdeaAndEffectVideoAdapter
        lateinit var mTvTitle: TextView

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.rv_item_category)
            mTvTitle = itemView.findViewById(R.id.tv_title)
            mDiscoveryIdeaAndEffectVideoAdapter = DiscoveryIdeaAndEffectVideoAdapter(7)
            val manger = GridLayoutManager(context, 2)
            val recyclerView = mRecyclerView.init(manger, mDiscoveryIdeaAndEffectVideoAdapter)
            // Item decorations add up, so the count check adds the 10 dp spacing only when the
            // grid has none yet.
            if (recyclerView.itemDecorationCount == 0)
                recyclerView.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10F)))
            // With nested scrolling off, the inner grid does not take scroll gestures away from
            // the outer list.
            recyclerView.isNestedScrollingEnabled = false
        }

        override fun bind(item: EffectVideoCategoryBean?, position: Int) {
            super.bind(item, position)
            // The item may be null, and then the title and the video list both receive null.
            mTvTitle.text = item?.text
            mDiscoveryIdeaAndEffectVideoAdapter.setData(item?.videoList)
            // Redraws the nested grid from the list just set, so a recycled row stops showing the
            // previous category's videos.
            mDiscoveryIdeaAndEffectVideoAdapter.notifyDataChanged()
        }
    }

    /**
     * Receives the outer parent, the tapped view, the category index with headers excluded, and
     * the video index inside that category.
     */
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): EffectVideoCategoryViewHolder {
        val viewHolder =
            EffectVideoCategoryViewHolder(R.layout.item_effect_category_list, parent)
        viewHolder.mDiscoveryIdeaAndEffectVideoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(group: ViewGroup?, view: View, position: Int) {
                // Position is read at tap time, not creation time. Example: with one header,
                // tapping the second video in the row at adapter position 3 reports category 2,
                // video 1.
                onInnerChildClickListener?.onChildClick(parent, view, viewHolder.adapterPosition.minus(headersCount), position)
            }
        })
        return viewHolder
    }
}

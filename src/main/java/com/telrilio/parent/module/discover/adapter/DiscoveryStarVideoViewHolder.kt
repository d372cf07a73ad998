/*
 * Shows one discovery section made of a title bar, a "more" button and a nested two-column grid of
 * star videos. The nested DiscoveryStarVideoAdapter is created once in init, and each bind
 * replaces its whole data list with the entity's starVideoDatas. The entity's showTitle and
 * showMore flags decide whether the title bar and the "more" button are visible.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.DrawableCenterTextView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseViewHolder

class DiscoveryStarVideoViewHolder(parent: ViewGroup) :
    BaseViewHolder<DiscoveryEntity>(R.layout.item_category_list, parent) {
    /**
     * Each holder has one nested adapter that is refilled on every bind, so the grid is reused
     * when the holder is recycled.
     */
    lateinit var mDiscoveryStarVideoAdapter: DiscoveryStarVideoAdapter
    lateinit var mTvMore: TextView
    lateinit var mTvTitle: TextView
    lateinit var mTitleLayout: ConstraintLayout
    lateinit var mRecyclerView: RecyclerView

    override fun init(context: Context) {
        super.init(context)
        mTitleLayout = itemView.findViewById(R.id.layout_title)
        mRecyclerView = itemView.findViewById(R.id.rv_item_category)
        mTvTitle = itemView.findViewById(R.id.tv_title)
        mTvMore = itemView.findViewById<DrawableCenterTextView>(R.id.tv_more)
        mDiscoveryStarVideoAdapter = DiscoveryStarVideoAdapter()

        // Sets up a grid with two columns, and the nested grid is kept out of nested scrolling
        // with the outer list.
        mRecyclerView.init(
            GridLayoutManager(context, 2),
            mDiscoveryStarVideoAdapter
        ).apply {
            // Only add the spacing once, even if the list is set up again
            if (itemDecorationCount == 0) {
                // dp2px turns 10dp into pixels for the device's density, for example 30px at a
                // density of 3.
                addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
            }
            isNestedScrollingEnabled = false
        }
        // Registers mTvMore through the base holder's addOnChildItemClickListener, and this class
        // does no click handling of its own.
        addOnChildItemClickListener(mTvMore)
    }

    override fun bind(item: DiscoveryEntity, position: Int) {
        super.bind(item, position)
        mTitleLayout.switchVisible(item.showTitle)
        mTvMore.switchVisible(item.showMore)
        mTvTitle.text = item.title
        // The list is cleared before addAll, so it is replaced rather than appended and a recycled
        // holder never shows the previous section's videos. A null starVideoDatas leaves the grid
        // empty.
        mDiscoveryStarVideoAdapter.data.clear()
        mDiscoveryStarVideoAdapter.data.addAll(item.starVideoDatas ?: emptyList())
        mDiscoveryStarVideoAdapter.notifyDataChanged()
    }
}

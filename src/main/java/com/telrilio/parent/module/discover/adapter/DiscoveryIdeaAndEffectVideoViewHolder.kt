/*
 * Shows one discovery section as a title bar, an optional "more" link and a two-column grid of
 * videos. init(context) looks up the views, then the init block builds the grid adapter from
 * discoveryType and attaches it to the list. bind shows or hides the title and link and swaps the
 * grid's data. One adapter instance serves every item bound to this holder.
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

class DiscoveryIdeaAndEffectVideoViewHolder constructor(parent: ViewGroup, val discoveryType: Int) :
    BaseViewHolder<DiscoveryEntity>(R.layout.item_category_list, parent) {

    lateinit var mTitleLayout: ConstraintLayout
    lateinit var mRecyclerView: RecyclerView
    var mDiscoveryIdeaAndEffectVideoAdapter: DiscoveryIdeaAndEffectVideoAdapter
    lateinit var mTvTitle: TextView
    lateinit var mTvMore: TextView

    /**
     * This block reads mRecyclerView, so init(context) must already have assigned it; otherwise
     * the lateinit access throws.
     */
    init {
        // The adapter gets the same discoveryType that bind uses to pick the data list, so the two
        // stay consistent.
        mDiscoveryIdeaAndEffectVideoAdapter =  DiscoveryIdeaAndEffectVideoAdapter(discoveryType)
        mRecyclerView.init(GridLayoutManager(context, 2), mDiscoveryIdeaAndEffectVideoAdapter).apply {
            // The count check adds the 10 dp spacing only when no decoration is attached, so
            // spacing is never doubled.
            if(itemDecorationCount==0){
                addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
            }
            // With nested scrolling off, the grid does not take scroll gestures for itself,
            // leaving them to the outer list.
            isNestedScrollingEnabled = false
        }

    }

    override fun init(context: Context?) {
        super.init(context)
        mTitleLayout = itemView.findViewById(R.id.layout_title)
        mRecyclerView = itemView.findViewById(R.id.rv_item_category)
        mTvTitle = itemView.findViewById(R.id.tv_title)
        mTvMore = itemView.findViewById<DrawableCenterTextView>(R.id.tv_more).apply {
            addOnChildItemClickListener(this)
        }
    }

    override fun bind(item: DiscoveryEntity, position: Int) {
        super.bind(item, position)
        mTitleLayout.switchVisible(item.showTitle)
        mTvMore.switchVisible(item.showMore)
        mTvTitle.text = item.title

        // type 6 shows idea videos, any other type shows effect videos
        if(discoveryType == 6){
            mDiscoveryIdeaAndEffectVideoAdapter.setData(item.ideaVideoDatas)
        }else{
            mDiscoveryIdeaAndEffectVideoAdapter.setData(item.effectVideoDatas)
        }

        // The grid is refreshed after the swap, whichever of the two lists was chosen.
        mDiscoveryIdeaAndEffectVideoAdapter.notifyDataChanged()
    }

}

/*
 * Shows the star section's recent videos as one horizontal row. init builds the row once, with a
 * StarVideoRecentAdapter, a 10 dp divider and start-aligned snapping. bind then replaces the
 * adapter's data with the entity's starVideoRecentDatas and refreshes the row.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.BetterRecyclerView
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.BaseViewHolder

class DiscoveryStarRecentViewHolder constructor(parent: ViewGroup) :
    BaseViewHolder<DiscoveryEntity>(R.layout.item_discovery_star_recent, parent) {

    lateinit var mRecyclerView: RecyclerView
    lateinit var mStarVideoRecentAdapter: StarVideoRecentAdapter


    override fun init(context: Context?) {
        super.init(context)
        // The view is looked up as a BetterRecyclerView but stored as a plain RecyclerView.
        mRecyclerView = itemView.findViewById<BetterRecyclerView>(R.id.rv_star_recent)
        mStarVideoRecentAdapter = StarVideoRecentAdapter()

        mRecyclerView.init(LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL,false), mStarVideoRecentAdapter).apply {
            // The divider is added only when no decoration is attached, so it is never stacked.
            if(itemDecorationCount==0){
                addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f), false, true))
            }
            // When a drag or fling settles, the nearest item snaps to the row's start edge.
            GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
        }
    }

    override fun bind(item: DiscoveryEntity, position: Int) {
        super.bind(item, position)
        mStarVideoRecentAdapter.setData(item.starVideoRecentDatas)
        // The same adapter is reused on every bind, so it is refreshed after each data swap.
        mStarVideoRecentAdapter.notifyDataChanged()
    }

}

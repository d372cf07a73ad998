/*
 * Shows a horizontal strip of recent picbooks inside one row of an outer list. init sets up the
 * inner RecyclerView once, with a PicbookHistoryAdapter, a divider and a start-gravity snap
 * helper. Each bind pushes the entity's recentrData into that same adapter and refreshes it. The
 * adapter is created in init and reused, so bind must come after init.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookCategoryEntity
import com.telrilio.parent.utils.init
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.BaseViewHolder

class PicbookRecentViewHolder(parent: ViewGroup) : BaseViewHolder<PicbookCategoryEntity>(R.layout.item_picbook_category_history, parent) {
    lateinit var mRecyclerView: RecyclerView
    lateinit var mPicbookHistoryAdapter: PicbookHistoryAdapter
    override fun init(context: Context) {
        super.init(context)
        mRecyclerView = this.itemView.findViewById(R.id.rv_picbook_history)
        mPicbookHistoryAdapter = PicbookHistoryAdapter()
        val recyclerView = mRecyclerView.init(LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false), mPicbookHistoryAdapter)
            .apply {
                // The count check stops a second 10 dp divider from being added when this
                // RecyclerView already has a decoration, which would double the gap between
                // covers.
                if (itemDecorationCount == 0) {
                    addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f), false, true))
                }
            }
        // Snapping to START makes a fling settle with the nearest cover aligned to the leading
        // edge.
        val snapHelper = GravitySnapHelper(Gravity.START)
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun bind(item: PicbookCategoryEntity, position: Int) {
        super.bind(item, position)
        // The inner adapter is reused across binds, so each new entity replaces its data and then
        // triggers a redraw.
        mPicbookHistoryAdapter.setData(item.recentrData)
        mPicbookHistoryAdapter.notifyDataChanged()
    }
}

/*
 * Binds rank entries to rows inflated from item_rank; RankViewHolder and the base adapter handle
 * all of the row binding.
 */
package com.telrilio.parent.module.rank

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.rank.bean.RankInfo
import com.melmemex.widget.BaseRecyclerAdapter

class RankAdapter : BaseRecyclerAdapter<RankInfo, RankViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): RankViewHolder {
        return RankViewHolder(R.layout.item_rank, parent)
    }
}

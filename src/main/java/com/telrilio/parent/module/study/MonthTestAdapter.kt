/*
 * Supplies the adapter for the month test list; each row is inflated from item_month_test and
 * bound by MonthTestViewHolder.
 */
package com.telrilio.parent.module.study

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.MonthTest
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 月测列表。
 */
class MonthTestAdapter : BaseRecyclerAdapter<MonthTest, MonthTestViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): MonthTestViewHolder {
        return MonthTestViewHolder(R.layout.item_month_test, parent)
    }
}

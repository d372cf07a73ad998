/*
 * Puts a nested vertical list inside one row of an outer recycler. `init` finds the list, gives it
 * its own `PicbookCategoryAdapter`, a linear layout manager and a 10dp divider. `bind` then hands
 * the row's `categoryData` to that inner adapter. `init` must run before `bind`, because both
 * lateinit fields are only set there.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookCategoryEntity
import com.telrilio.parent.utils.init
import com.melmemex.utils.SimpleDivider
import com.melmemex.widget.BaseViewHolder

class PicbookCategoryViewHolder(parent: ViewGroup) :
    BaseViewHolder<PicbookCategoryEntity>(R.layout.layout_recyclerview_only, parent) {
    lateinit var mPicbookCategoryAdapter: PicbookCategoryAdapter
    lateinit var mRecyclerView: RecyclerView

    override fun init(context: Context) {
        super.init(context)
        mRecyclerView = itemView.findViewById(R.id.recyclerView)
        mPicbookCategoryAdapter = PicbookCategoryAdapter();
        mRecyclerView.init(
            LinearLayoutManager(this.context),
            mPicbookCategoryAdapter
        ).addItemDecoration(SimpleDivider(ConvertUtils.dp2px(10f)))
    }

    override fun bind(item: PicbookCategoryEntity, position: Int) {
        super.bind(item, position)
        mPicbookCategoryAdapter.setData(item.categoryData)
        // Recycled holders keep the previous row's inner data, so the inner adapter is told to
        // refresh after every `setData`.
        mPicbookCategoryAdapter.notifyDataChanged()
    }
}

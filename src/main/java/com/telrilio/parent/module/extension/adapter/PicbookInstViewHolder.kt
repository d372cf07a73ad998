/*
 * Renders one category block: a title, a "more" view whose visibility follows showMore, and a
 * nested three-column grid driven by its own PicbookListAdapter. init builds the grid and the
 * adapter once per holder. bind then swaps in each category's instData, so the same nested adapter
 * serves every category that this holder shows.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookCategoryEntity
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.DrawableCenterTextView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseViewHolder

class PicbookInstViewHolder(parent: ViewGroup?) : BaseViewHolder<PicbookCategoryEntity>(R.layout.item_category_list, parent) {
    lateinit var mRecyclerView: RecyclerView
    lateinit var mTvTitle: TextView
    lateinit var mTvMore: TextView
    lateinit var mPicbookListAdapter: PicbookListAdapter

    override fun init(context: Context?) {
        super.init(context)
        mRecyclerView = itemView.findViewById(R.id.rv_item_category)
        mTvTitle = itemView.findViewById(R.id.tv_title)
        mTvMore = itemView.findViewById<DrawableCenterTextView>(R.id.tv_more)
        mPicbookListAdapter = PicbookListAdapter()
        mRecyclerView.init(GridLayoutManager(context, 3), mPicbookListAdapter).also {
            // The count check stops a second decoration of 10 dp, converted to pixels, from being
            // stacked if init runs again on the same RecyclerView.
            if (it.itemDecorationCount == 0) it.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10F)))
        }
        // Registers mTvMore with the base holder's child-click listener mechanism.
        addOnChildItemClickListener(mTvMore)
    }

    override fun bind(item: PicbookCategoryEntity, position: Int) {
        super.bind(item, position)
        switchVisible(mTvMore, item.showMore)
        mTvTitle.text = item.title
        // setData replaces the nested adapter's items, and the following notify call refreshes the
        // grid.
        mPicbookListAdapter.setData(item.instData)
        mPicbookListAdapter.notifyDataChanged()
    }
}

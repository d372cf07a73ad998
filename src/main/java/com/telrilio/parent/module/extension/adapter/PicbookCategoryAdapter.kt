/*
 * Shows a list of picture-book categories. Each row has a name, a "more" view and a nested
 * three-column grid showing at most the first three books. Every row holder builds its own
 * PicbookListAdapter once in init and refills it on each bind. A tap on a book in the inner grid
 * goes to onInnerChildClickListener with two values: the outer row's data index and the book's
 * index inside the grid.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookCategoryBean
import com.telrilio.parent.utils.init
import com.telrilio.parent.widget.DrawableCenterTextView
import com.melmemex.OnChildClickListener
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseItemDecoration
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class PicbookCategoryAdapter : BaseRecyclerAdapter<PicbookCategoryBean, PicbookCategoryAdapter.VideoViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val viewHolder = VideoViewHolder(R.layout.item_category_list, parent)
        // adapterPosition is read when the tap happens, not when the holder is created.
        // Subtracting headersCount turns it into a data index; for example, with one header,
        // adapter position 3 becomes category 2. The parent passed in is the outer parent, not the
        // inner group.
        viewHolder.mPicbookListAdapter.setOnItemClickListener { group: ViewGroup?, view: View, i: Int ->
            onInnerChildClickListener?.onChildClick(parent, view, viewHolder.adapterPosition - headersCount, i)
        }
        return viewHolder
    }

    class VideoViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<PicbookCategoryBean>(resId, parent) {
        lateinit var mRecyclerView: RecyclerView
        lateinit var mTvMore: TextView
        lateinit var mTvTitle: TextView
        lateinit var mPicbookListAdapter: PicbookListAdapter

        override fun init(context: Context) {
            super.init(context)
            mRecyclerView = itemView.findViewById(R.id.rv_item_category)
            mTvTitle = itemView.findViewById(R.id.tv_title)
            mTvMore = itemView.findViewById<DrawableCenterTextView>(R.id.tv_more)

            // One inner adapter per holder is reused for every category bound to it.
            mPicbookListAdapter = PicbookListAdapter()
            val manager = GridLayoutManager(context, 3)
            val view = mRecyclerView.init(manager, mPicbookListAdapter)
            // The check stops a second 10dp spacing decoration from stacking on the inner grid.
            if (view.itemDecorationCount == 0) {
                view.addItemDecoration(BaseItemDecoration(ConvertUtils.dp2px(10f)))
            }
            addOnChildItemClickListener(mTvMore)
        }

        override fun bind(item: PicbookCategoryBean?, position: Int) {
            super.bind(item, position)
            // "More" is shown only when the category holds more books than the three previewed
            val size: Int? = item?.bookList?.size
            // A null item or book list counts as 0, which hides "more"; a list of 5 books shows
            // it.
            mTvMore.switchVisible(size ?: 0 > 3)
            mTvTitle.text = item?.name

            // When the item or its list is null, list is null too.
            val list = item?.bookList?.take(3)
            mPicbookListAdapter.setData(list)
            mPicbookListAdapter.notifyDataChanged()
        }
    }

    /**
     * While this is null, taps on inner books do nothing.
     */
    var onInnerChildClickListener: OnChildClickListener? = null
}

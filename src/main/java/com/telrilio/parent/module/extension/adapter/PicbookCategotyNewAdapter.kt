/*
 * Builds the picbook home list, where each `PicbookCategoryEntity` row picks its holder by its
 * `type`: type 1 is recent history, type 2 is institution books, and any other type is a nested
 * category list. Clicks from the recent and institution lists are passed up through
 * `onInnerChildClickListener`. Category rows handle their own clicks by opening detail or list
 * screens. Rows are kept ordered by `sortNo` each time the adapter is notified.
 */
package com.telrilio.parent.module.extension.adapter

import com.telrilio.parent.module.extension.PicbookCategoryType
import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.PicbookDetailActivity
import com.telrilio.parent.module.extension.PicbookListActivity
import com.telrilio.parent.module.extension.bean.PicbookCategoryEntity
import com.melmemex.OnChildClickListener
import com.melmemex.utils.ToastUtil
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class PicbookCategotyNewAdapter : BaseRecyclerAdapter<PicbookCategoryEntity, BaseViewHolder<PicbookCategoryEntity>>() {
    var onInnerChildClickListener: OnChildClickListener? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): BaseViewHolder<PicbookCategoryEntity> {
        // 1: recently read, 2: institution books, anything else: category list
        return when (viewType) {
            1 -> {
                val picbookRecentViewHolder = PicbookRecentViewHolder(parent)
                // Forwards the inner click with the outer holder's `adapterPosition` as the group
                // position and the inner item index as the child position.
                picbookRecentViewHolder.mPicbookHistoryAdapter.setOnItemClickListener { group, view, position ->
                    onInnerChildClickListener?.onChildClick(
                        parent, view,
                        picbookRecentViewHolder.adapterPosition, position
                    )
                }
                picbookRecentViewHolder
            }
            2 -> {
                val picbookInstViewHolder = PicbookInstViewHolder(parent)
                picbookInstViewHolder.mPicbookListAdapter.setOnItemClickListener { group, view, position ->
                    onInnerChildClickListener?.onChildClick(
                        parent, view,
                        picbookInstViewHolder.adapterPosition, position
                    )
                }
                picbookInstViewHolder
            }
            else -> {
                val categoryViewHolder = PicbookCategoryViewHolder(parent)
                categoryViewHolder.mPicbookCategoryAdapter.onInnerChildClickListener = OnChildClickListener { group, view, groupPosition, childPosition ->
                    val bookDetail = categoryViewHolder.mPicbookCategoryAdapter.getData()[groupPosition].bookList?.get(childPosition)
                    if (bookDetail != null) {
                        group.context.apply {
                            Intent(group.context, PicbookDetailActivity::class.java).apply {
                                // The book is passed as a `Parcelable` extra, so its class must
                                // implement `Parcelable` or this cast throws `ClassCastException`.
                                putExtra("picbook_detail", bookDetail as Parcelable)
                                startActivity(this)
                            }
                        }
                    } else {
                        ToastUtil.toast(group.context, "绘本数据获取失败")
                    }
                    true
                }
                // Only the `tv_more` view opens the full list for the category. The click counts
                // as handled whenever the category exists, even for other view ids.
                categoryViewHolder.mPicbookCategoryAdapter.setOnItemChildClickListener { group, view, groupPosition ->
                    val bookCategory =
                        categoryViewHolder.mPicbookCategoryAdapter.getItem(groupPosition)
                    if (bookCategory != null) {
                        when (view.id) {
                            R.id.tv_more -> {
                                PicbookListActivity.start(parent.context, bookCategory)
                            }
                        }
                        return@setOnItemChildClickListener true
                    }
                    return@setOnItemChildClickListener false
                }
                categoryViewHolder
            }
        }
    }

    override fun onViewHolderBind(holder: BaseViewHolder<PicbookCategoryEntity>, position: Int) {
        super.onViewHolderBind(holder, position)

    }

    /**
     * Returns the first entity whose `type` matches, or null when none does. The loop body runs
     * only once.
     */
    fun getDataByType(@PicbookCategoryType picbookCategoryType:Int):PicbookCategoryEntity? {
        while (true) {
            val obj: PicbookCategoryEntity? = data.firstOrNull { it.type == picbookCategoryType }
            return obj ?: return null

        }
    }

    /**
     * Removes at most the first matching entity and does not notify the adapter. The caller must
     * call `notifyDataChanged` to update the screen.
     */
    fun removeDataByType(@PicbookCategoryType picbookCategoryType:Int){
        while (true) {
            val obj: PicbookCategoryEntity? = this.data.firstOrNull { it.type == picbookCategoryType }

            if (obj != null) {
                this.data.remove(obj)
            }
            break
        }
    }

    /**
     * The entity type doubles as the view type, which is how `onViewHolderCreate` chooses the
     * holder class.
     */
    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun notifyDataChanged() {
        // `sortBy` is stable and ascending. For example, `sortNo` values 3, 1, 2 are reordered to
        // 1, 2, 3, and equal values keep their current order.
        if(data.size>1){
            data.sortBy { it.sortNo}
        }
        super.notifyDataChanged()
    }
}

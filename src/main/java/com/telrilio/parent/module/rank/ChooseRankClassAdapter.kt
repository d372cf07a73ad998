/*
 * Lists classes in a RecyclerView and colors the row whose instClassId matches selectClass with
 * the primary color, and every other row with the normal text color.
 */
package com.telrilio.parent.module.rank

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class ChooseRankClassAdapter : BaseRecyclerAdapter<ClassInfo, ChooseRankClassAdapter.ChooseRankClassViewHolder>() {

    /**
     * This is a plain property, so setting it triggers no rebind here; rows take the new value
     * only when they are next bound.
     */
    var selectClass: ClassInfo? = null

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ChooseRankClassViewHolder {
        return ChooseRankClassViewHolder(R.layout.item_choose_class, parent)
    }

    override fun onViewHolderBind(holder: ChooseRankClassViewHolder?, position: Int) {
        // Passes the current selectClass into every bind, so the highlight always reflects the
        // value held at bind time.
        holder?.bind(getItem(position), position, selectClass)
    }

    class ChooseRankClassViewHolder(id: Int, parent: ViewGroup) : BaseViewHolder<ClassInfo>(id, parent) {
        lateinit var tvClassName: TextView
        override fun init(context: Context?) {
            tvClassName = itemView.findViewById<AppCompatTextView>(R.id.tv_class_name)
        }

        fun bind(item: ClassInfo?, position: Int, curSelectClass: ClassInfo?) {
            super.bind(item, position)
            tvClassName.text = item?.instClassName.toString()
            // Matches on instClassId rather than object identity, so a selection rebuilt from a
            // Bundle as a separate object still matches; a null item or a null selection means not
            // selected.
            val isSelect = item != null && curSelectClass != null && curSelectClass.instClassId == item.instClassId
            tvClassName.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isSelect) R.color.colorPrimary else R.color.text_normal
                )
            )
        }
    }
}

/*
 * Shows a list of strings in a RecyclerView, one TextView row per item, using the dialog_item_text
 * layout. The adapter only creates holders. Each holder finds its TextView in init and sets the
 * row text in bind.
 */
package com.telrilio.parent.common

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.telrilio.parent.R
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class SimpleTextAdapter : BaseRecyclerAdapter<String, SimpleTextAdapter.ChooseClassViewHolder>() {
    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ChooseClassViewHolder {
        return ChooseClassViewHolder(R.layout.dialog_item_text, parent)
    }

    class ChooseClassViewHolder(resId: Int, parent: ViewGroup) :
        BaseViewHolder<String>(resId, parent) {
        /**
         * lateinit, so bind must not run before init or the access throws.
         */
        private lateinit var tv_text: TextView
        override fun init(context: Context) {
            super.init(context)
            tv_text = itemView.findViewById(R.id.tv_text)
        }

        override fun bind(item: String, position: Int) {
            super.bind(item, position)
            tv_text.text = item
        }

    }

}

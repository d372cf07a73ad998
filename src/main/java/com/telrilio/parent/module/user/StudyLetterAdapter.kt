/*
 * Adapts StudyLetterEntity items to rows. Each holder is inflated from item_study_letter, and
 * binding passes the item at that position to the holder's bind. A null holder is skipped.
 */
package com.telrilio.parent.module.user

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.StudyLetterEntity
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 学习信使的Adapter
 */

class StudyLetterAdapter : BaseRecyclerAdapter<StudyLetterEntity, StudyLetterViewHolder>() {

    override fun onViewHolderBind(holder: StudyLetterViewHolder?, position: Int) {
        holder?.apply {
            bind(getItem(position), position)
        }
    }

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): StudyLetterViewHolder {
        return StudyLetterViewHolder(R.layout.item_study_letter, parent)
    }
}

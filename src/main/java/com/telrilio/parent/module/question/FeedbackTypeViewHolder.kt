/*
 * Shows one feedback type as a checkbox. The label is the type text and the checked state copies
 * the item's isChecked flag. init must find the checkbox before bind uses it, and bind reads
 * this.item only after super.bind.
 */
package com.telrilio.parent.module.question

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox

import com.telrilio.parent.R
import com.telrilio.parent.module.question.bean.FeedbackType
import com.melmemex.widget.BaseViewHolder

class FeedbackTypeViewHolder(layoutResId: Int, parent: ViewGroup) : BaseViewHolder<FeedbackType>(layoutResId, parent) {

    lateinit var checkboxType: CheckBox

    override fun init(context: Context) {
        checkboxType = itemView.findViewById(R.id.checkbox_type)
    }

    override fun bind(item: FeedbackType, position: Int) {
        super.bind(item, position)
        checkboxType.text = this.item.type
        checkboxType.isChecked = this.item.isChecked
    }
}

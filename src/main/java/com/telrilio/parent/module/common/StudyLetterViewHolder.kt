/*
 * Card view holder that shows the study letter count and routes taps on its check link through the
 * base card's child click handling; init must run before bind, since the lateinit views are set
 * there.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity

class StudyLetterViewHolder(parent: ViewGroup) : BaseCardViewHolder(R.layout.item_card_study_letter, parent) {

    private lateinit var tv_letter_message: TextView
    private lateinit var tv_goto_check: TextView

    override fun init(context: Context) {
        super.init(context)
        tv_letter_message = itemView.findViewById(R.id.tv_letter_message)
        tv_goto_check = itemView.findViewById(R.id.tv_goto_check)
        addOnChildItemClickListener(tv_goto_check)
    }

    override fun bind(item: CardEntity, position: Int) {
        super.bind(item, position)
        // For example, a studyLetterNum of 3 is formatted into the str_study_letter_num text.
        tv_letter_message.text = context.getString(R.string.str_study_letter_num, item.studyLetterNum)
    }

}

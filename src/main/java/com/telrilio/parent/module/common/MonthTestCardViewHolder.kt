/*
 * Card view holder that, once the base card finishes loading, hands the card's month test to a
 * MonthTestViewHolder built over the same item view, with that holder's start button wired into
 * the card's child click handling.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.telrilio.parent.module.study.MonthTestViewHolder

class MonthTestCardViewHolder(parent: ViewGroup) : WrapTitledAndLoadingCardViewHolder(R.layout.item_card_month_test, parent, false) {

    private var monthTestViewHolder: MonthTestViewHolder? = null

    override fun init(context: Context) {
        super.init(context)
        monthTestViewHolder = MonthTestViewHolder(itemView).apply {
            this@MonthTestCardViewHolder.addOnChildItemClickListener(btn_start)
        }
    }

    override fun canClickMore(): Boolean {
        return true
    }

    override fun onComplete(item: CardEntity, position: Int) {
        super.onComplete(item, position)
        // A null monthTest skips binding, so the view keeps whatever it last showed.
        item.monthTest?.let {
            monthTestViewHolder?.bindData(it, true)
        }
    }
}

/*
 * Card holder with a single "go to review" text view whose clicks are registered through the base
 * class's child-click listener in init; bind adds nothing to the base binding.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity

class GotoReviewViewHolder(parent: ViewGroup) :
    BaseCardViewHolder(R.layout.item_card_goto_review, parent) {

  private lateinit var tv_goto_review: TextView

  override fun init(context: Context) {
    super.init(context)

    tv_goto_review = itemView.findViewById(R.id.tv_goto_review)

    addOnChildItemClickListener(tv_goto_review)
  }

  override fun bind(item: CardEntity, position: Int) {
    super.bind(item, position)

  }
}

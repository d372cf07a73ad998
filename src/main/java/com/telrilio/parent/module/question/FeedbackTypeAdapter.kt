/*
 * Shows feedback types as a list of checkbox rows. Each row holder uses the checkbox item layout,
 * and the given list goes to the base adapter.
 */
package com.telrilio.parent.module.question

import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.module.question.bean.FeedbackType
import com.melmemex.widget.BaseRecyclerAdapter

class FeedbackTypeAdapter(feedbackTypes: MutableList<FeedbackType>) : BaseRecyclerAdapter<FeedbackType, FeedbackTypeViewHolder>(feedbackTypes) {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): FeedbackTypeViewHolder {
        return FeedbackTypeViewHolder(R.layout.item_lesson_feedback_checkbox, parent)
    }

}

/*
 * Lists one row per lesson, and each row holds a nested TaskListAdapter of steps. A click on a
 * step is passed to the outer OnChildClickListener with the lesson position and the step position.
 */
package com.telrilio.parent.module.study

import android.view.View
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.LessTaskEntity
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 今日任务: 每节课一行, 行内是该课的任务步骤; 点击步骤回调 (课的位置, 步骤的位置)。
 */
class LessonAdapter : BaseRecyclerAdapter<LessTaskEntity, LessonViewHolder>() {
    private var onChildClickListener: OnChildClickListener? = null

    fun setOnChildClickListener(listener: OnChildClickListener?) {
        onChildClickListener = listener
    }

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): LessonViewHolder {
        return LessonViewHolder(R.layout.item_lesson_task, parent).apply {
            // The listener is set once for each created holder, so it reads adapterPosition when
            // the click happens, not when the row was bound.
            taskListAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(group: ViewGroup?, view: View?, position: Int) {
                    // Subtracting headersCount gives the lesson position without header rows; e.g.
                    // with one header, adapter position 3 reports lesson 2.
                    onChildClickListener?.onChildClick(parent, view, adapterPosition - headersCount, position)
                }
            })
        }
    }
}

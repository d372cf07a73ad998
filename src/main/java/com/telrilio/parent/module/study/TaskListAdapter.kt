/*
 * Supplies the adapter for one lesson's task steps; each row is inflated from item_task_list and
 * bound by TaskListViewHolder.
 */
package com.telrilio.parent.module.study

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.LessonTaskStep
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 一节课下的任务步骤列表。
 */
class TaskListAdapter : BaseRecyclerAdapter<LessonTaskStep, TaskListViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): TaskListViewHolder {
        return TaskListViewHolder(R.layout.item_task_list, parent)
    }
}

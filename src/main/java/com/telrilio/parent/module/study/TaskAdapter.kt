/*
 * Supplies the adapter for the steps in the task card; each row is inflated from item_task_step
 * and bound by TaskViewHolder.
 */
package com.telrilio.parent.module.study

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.TaskStep
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 首页今日任务卡片里的任务步骤(听、看、领取积分)。
 */
class TaskAdapter : BaseRecyclerAdapter<TaskStep, TaskViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(R.layout.item_task_step, parent)
    }
}

/*
 * Shows a card's tasks for today as a horizontal list of task steps, adds a completed/total count
 * to the card title, and shows a class name when the data asks for it. init creates the list, its
 * adapter and its divider. onComplete then gives the same step list to both the divider and the
 * adapter, so the two stay in step. getCardTitle and getEmptyRes supply the header text and the
 * empty-state text and image to the parent holder.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.telrilio.parent.module.study.TaskAdapter
import com.telrilio.parent.module.study.TodayPlanDivider

class TodayTaskViewHolder(resId: Int, parent: ViewGroup) : WrapTitledAndLoadingCardViewHolder(resId, parent) {

    lateinit var list_today_task: RecyclerView
    lateinit var taskAdapter: TaskAdapter
    /**
     * Holds its own reference to the step list, set in onComplete, so it draws against the same
     * data the adapter shows.
     */
    private lateinit var todayPlanDivider: TodayPlanDivider
    override fun init(context: Context) {
        super.init(context)
        list_today_task = itemView.findViewById(R.id.list_today_task)
        taskAdapter = TaskAdapter()
        // The steps are laid out horizontally, and the layout is not reversed.
        list_today_task.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list_today_task.adapter = taskAdapter
        todayPlanDivider = TodayPlanDivider(getContext())
        list_today_task.addItemDecoration(todayPlanDivider)
    }

    override fun onComplete(item: CardEntity, position: Int) {
        super.onComplete(item, position)
        val todayTaskEntity = item.todayTaskEntity
        val selectClassTaskEntity = todayTaskEntity?.selectClassTaskEntity

        // The class title is non-null only when needShowChangeClass is exactly true (null counts
        // as false) and a selected class exists; otherwise updateClassName receives null.
        val classTitle =
            if (true == item.todayTaskEntity?.selectClassTaskEntity?.needShowChangeClass && null != selectClassTaskEntity) {
                selectClassTaskEntity.classTask?.className
            } else {
                null
            }
        updateClassName(classTitle)
        // A null todayTaskEntity gives a null list to both the divider and the adapter.
        todayPlanDivider.taskStepList = selectClassTaskEntity?.taskStepList
        taskAdapter.setData(selectClassTaskEntity?.taskStepList)
        taskAdapter.notifyDataChanged()
    }

    /**
     * The "(completed/total)" suffix is added only for viewType 2147483641 with a positive total,
     * and a missing completed count shows as 0. For example, completed 3 and total 5 give the base
     * title plus "(3/5)", while a total of 0 or null gives the base title alone.
     */
    override fun getCardTitle(item: CardEntity): String? {
        val todayTaskEntity = item.todayTaskEntity
        val totalTaskCount = todayTaskEntity?.dailyTaskResult?.totalTaskCount
        val completedTaskCount = item.todayTaskEntity?.dailyTaskResult?.completedTaskCount ?: 0
        return if (item.viewType == 2147483641 && totalTaskCount != null && totalTaskCount > 0) {
            super.getCardTitle(item) + "(${completedTaskCount}/${totalTaskCount})"
        } else {
            super.getCardTitle(item)
        }
    }

    override fun getEmptyRes(): Pair<String, Int> {
        return Pair("今日暂无任务", R.drawable.ic_no_data_today_task)
    }
}

/*
 * Binds one lesson row, showing the lesson title and a nested list of task steps through this
 * holder's own TaskListAdapter. init must run before bind, because init sets the lateinit views
 * and the adapter.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.module.study.bean.LessTaskEntity
import com.telrilio.parent.myx.R
import com.melmemex.widget.BaseViewHolder

class LessonViewHolder(resId: Int, parent: ViewGroup) :
    BaseViewHolder<LessTaskEntity>(resId, parent) {
    private lateinit var tv_lesson_title: TextView
    private lateinit var recyclerView: RecyclerView
    lateinit var taskListAdapter: TaskListAdapter

    override fun init(context: Context?) {
        super.init(context)
        tv_lesson_title = itemView.findViewById(R.id.tv_lesson_title)
        recyclerView = itemView.findViewById(R.id.recyclerView)

        taskListAdapter = TaskListAdapter()
        recyclerView.adapter = taskListAdapter
    }

    override fun bind(item: LessTaskEntity, position: Int) {
        super.bind(item, position)
        val lessonTask = item.lessonTask
        val lessonTypeText = lessonTask.lessonTypeText
        // Adds "-" and the type text only when that text is non-empty, so a name "Unit 1" with
        // type text "X" shows as "Unit 1-X".
        tv_lesson_title.text =
            lessonTask.name + if (lessonTypeText.isNullOrEmpty()) "" else "-${lessonTypeText}"
        // The holder reuses one adapter across binds; setData swaps in this item's steps, and
        // notifyDataChanged redraws the nested list.
        taskListAdapter.setData(item.taskStepList)
        taskListAdapter.notifyDataChanged()
    }
}

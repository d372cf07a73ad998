/*
 * Opens a tab screen with one tab for each known task type, then selects the tab that matches the
 * task type passed in the launch intent.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.telrilio.parent.module.study.bean.Tab
import com.telrilio.parent.module.study.bean.TabItem

class TaskListActivity : BaseTabActivity(){
    companion object {
        /**
         * The tab screen kind is always sent as MYTASKLIST. taskType is sent as its int value so
         * that onCreate can parse it back.
         */
        fun start(context: Context, taskType: TaskType = TaskType.TODAY_TASK, instStudentCourseId: Int? = 0) {
            val intent = Intent(context, TaskListActivity::class.java)
            intent.putExtra("student_course_id", instStudentCourseId)
            intent.putExtra("taskType", taskType.value)
            intent.putExtra("tab_activity_type_umeng", TabActivityType.MYTASKLIST)
            context.startActivity(intent)
        }
    }
    var taskTypeList = listOf<TaskType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Filled before super.onCreate, because initTab builds its tabs from this list. UNKNOWN is
        // dropped so that it never gets a tab.
        taskTypeList = TaskType.values().filter { it != TaskType.UNKNOWN }
        super.onCreate(savedInstanceState)
        setCenterTitle("我的任务")
        // Example: taskType 2 parses to COURSE_CHECK_IN, which is at index 1. A missing extra
        // gives -1, which parses to UNKNOWN; that type is not in the list, so indexOf returns -1
        // and the first tab is used instead.
        var currentItem = taskTypeList.indexOf(TaskType.parse(intent.getIntExtra("taskType", -1)))
        if(currentItem<0){
            currentItem=0
        }
        updateCurrentItem(currentItem)
    }

    override fun initTab(): ArrayList<TabItem> {
        return ArrayList<TabItem>().apply {
            taskTypeList.forEach {
                val fragment = when (it) {
                    TaskType.TODAY_TASK -> TodayTaskFragment()
                    TaskType.COURSE_CHECK_IN -> CourseCheckInFragment()
                    TaskType.MONTH_TEST -> MonthTestFragment()
                    else -> Fragment()
                }

                // Tabs follow the order of taskTypeList, which is the same order the index from
                // onCreate refers to.
                add(TabItem(Tab(it.title), fragment))
            }
        }
    }
}

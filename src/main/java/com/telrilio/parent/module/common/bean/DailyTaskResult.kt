/*
 * Daily task counts plus the per-class tasks, whose list may be null.
 */
package com.telrilio.parent.module.common.bean

import com.telrilio.parent.module.study.bean.ClassTask

data class DailyTaskResult(
    val totalTaskCount: Int,
    val completedTaskCount: Int,
    val instClassTaskList: ArrayList<ClassTask>?
)

/*
 * Lists the task tabs with their titles and int ids. parse maps an id to its type and gives
 * UNKNOWN for null or for an unmatched id such as 7.
 */
package com.telrilio.parent.module.study

enum class TaskType(val title: String,val value:Int) {
    TODAY_TASK("每日任务",1),
    COURSE_CHECK_IN("课程打卡",2),
    MONTH_TEST("阶段测试",3),
    UNKNOWN("未知",0);
    companion object {
        fun parse(id: Int?): TaskType {
           return values().firstOrNull { it.value==id } ?: UNKNOWN
        }
    }
}

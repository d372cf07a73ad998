/*
 * Pairs one lesson with its list of steps. Equality compares both parts by value, and the hash
 * combines the lesson's hash with the list's hash using the multiplier 31.
 */
package com.telrilio.parent.module.study.bean

import java.util.ArrayList

/**
 *  description :课程及其步骤实体类
 */
data class LessTaskEntity(
        //课程
        val lessonTask: LessonTask,
        //课程步骤
        val taskStepList: ArrayList<LessonTaskStep>
) {
    override fun equals(other: Any?): Boolean = this === other || other is LessTaskEntity &&
            lessonTask == other.lessonTask &&
            taskStepList == other.taskStepList

    override fun hashCode(): Int {
        var result = lessonTask?.hashCode() ?: 0
        result = 31 * result + (taskStepList?.hashCode() ?: 0)
        return result
    }
}

package com.telrilio.parent.module.question.bean

/**
 * 提交答题结果: 课程是否完成、获得的金币数。
 */
data class TaskSubmitResult(
    val completedFlag: Boolean? = null,
    val coinQuantity: Int? = null
)

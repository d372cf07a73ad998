package com.telrilio.parent.module.study.bean

/**
 * 一个班级今日听、看任务的概要(时长单位秒)。
 */
data class TaskSummary(
    val listenCompletedFlag: Boolean = false,
    val goalListenDuration: Int = 0,
    val listenDuration: Int = 0,
    val completedFlag: Boolean = false,
    val receivedFlag: Boolean = false,
    val coinQuantity: Int = 0
)

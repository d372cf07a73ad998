package com.telrilio.parent.module.common.bean

/**
 * 今日任务
 */
data class TodayTaskEntity(
    var dailyTaskResult: DailyTaskResult? = null,
    var classTaskEntityList: List<ClassTaskEntity>? = null,
    var selectClassTaskEntity: ClassTaskEntity? = null, //记录当前选中

)

package com.telrilio.parent.module.study.bean

/**
 * 今日任务的一步(听、看、领取积分)。isPass 为已解锁; 进度满 1 为已完成; 已解锁未完成的是待做的一步。
 */
data class TaskStep(
    val type: String,
    val name: String,
    val passDrawableRes: Int,
    val notPassDrawableRes: Int,
    val studyNum: Long,
    val totalNum: Long,
    val unit: String,
    val isPass: Boolean,
    val percent: Float,
    val showProgressText: Boolean
) {
    val isFinished: Boolean
        get() = percent >= 1f

    val isTodo: Boolean
        get() = isPass && !isFinished
}

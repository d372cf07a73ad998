package com.telrilio.parent.module.common

import androidx.annotation.IntDef

/**
 * 首页卡片类型: 1 用户信息, 2 师生信, 3 课程计划, 4 今日任务, 5 课程打卡, 6 去复习, 7 月测。
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(1, 2, 3, 4, 5, 6, 7)
annotation class BaseViewHolderType

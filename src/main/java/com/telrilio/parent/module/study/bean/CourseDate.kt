package com.telrilio.parent.module.study.bean

/**
 * 一段时间内有课的日期(yyyy-MM-dd)。
 */
data class CourseDate(val dateList: List<String>? = null)

package com.telrilio.parent.module.study.bean

/**
 * 课程打卡列表中的一节课: 状态(CourseCheckInStatus)、星级、按钮文字、是否有报告。
 */
data class CourseCheckIn(
    val courseLessonId: Int = 0,
    val courseLessonName: String? = null,
    val courseCoverUrl: String? = null,
    val status: String? = null,
    val star: Int = 0,
    val buttonText: String? = null,
    val hasReport: Boolean = false
)

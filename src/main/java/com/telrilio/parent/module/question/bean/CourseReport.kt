package com.telrilio.parent.module.question.bean

/**
 * 课程报告: 课程名、题数、开口次数、学习时长(秒)、学员头像。
 */
data class CourseReport(
    val courseLessonName: String? = null,
    val topicCount: Int = 0,
    val speakCount: Int = 0,
    val studyDuration: Long = 0,
    val instStudentAvatarUrl: String? = null
)

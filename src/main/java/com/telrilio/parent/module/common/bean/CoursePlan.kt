/*
 * Gson model of one planned lesson. The @SerializedName annotations map the server's field names
 * to shorter property names.
 */
package com.telrilio.parent.module.common.bean

import com.google.gson.annotations.SerializedName

data class CoursePlan(
    val courseName: String?,
    val courseLessonName: String?,
    val courseCoverUrl: String?,
    val formalLessonTypeText: String?,
    @SerializedName("instClassroomName")
    val classroomName: String?,
    @SerializedName("teacherRealName")
    val chineseTeacher: String?,
    @SerializedName("courseForeignTeacher")
    val foreignTeacher: String?,
    @SerializedName("gmtEstimatedStartSec")
    val startTime: Long,
    @SerializedName("gmtEstimatedEndSec")
    val endTime: Long,
    val instClassName: String?
)

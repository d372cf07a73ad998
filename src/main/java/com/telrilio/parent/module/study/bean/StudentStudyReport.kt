/*
 * Holds a student's study report for display, with study totals and an optional topic list read
 * from the JSON key subjectList.
 */
package com.telrilio.parent.module.study.bean

import com.google.gson.annotations.SerializedName

data class StudentStudyReport(
    val instLogoUrl: String,
    val instStudentId: Int,
    var gender: String?,
    val avatarUrl: String?,
    val realName: String?,
    val englishName: String?,
    val studyDuration: Long,
    val studyDays: Int,
    val topicCount: Int,
    val speakCount: Int,
    val weChatQrCodeUrl: String?,
    @SerializedName("subjectList")
    val topicList: ArrayList<String>?
)

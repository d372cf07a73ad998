package com.telrilio.parent.module.checkin.bean

import com.telrilio.parent.module.media.bean.ResourceVideoEntity

/**
 * 月测打卡的一节课及其要跟拍的视频。
 */
data class CheckInEntity(
    val courseLessonId: Int? = null,
    val courseCoverUrl: String? = null,
    val courseLessonName: String? = null,
    val courseName: String? = null,
    val cooperationVideoList: List<ResourceVideoEntity>? = null
)

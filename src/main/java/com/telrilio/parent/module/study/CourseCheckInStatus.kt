/*
 * Maps a status string from the data to one of three check-in states.
 */
package com.telrilio.parent.module.study

/**
 * 课程打卡状态: 可学习、可复习、未开始。
 */
enum class CourseCheckInStatus(val value: String) {
    STUDY("study"),
    REVIEW("review"),
    NOT_STARTED("not_started");

    companion object {
        /**
         * Null, or any string that matches no value, parses as NOT_STARTED.
         */
        @JvmStatic
        fun parse(status: String?): CourseCheckInStatus = values().firstOrNull { it.value == status } ?: NOT_STARTED
    }
}

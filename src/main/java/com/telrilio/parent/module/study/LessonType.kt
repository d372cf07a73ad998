/*
 * Maps a lesson-type string to REVIEW or FORMAL; each constant carries a display title and a
 * matching value string.
 */
package com.telrilio.parent.module.study

/**
 * 课程类型
 * 强化课程  REVIEW
 * 正式课程  FORMAL
 */
enum class LessonType(val title: String, val value: String) {
    REVIEW("强化课", "review"),
    FORMAL("正式课", "formal"),
    ;

    companion object {

        fun parse(value: String?): LessonType {
            // A null or unmatched string, for example "abc", falls back to FORMAL.
            return values().find { it.value == value } ?: LessonType.FORMAL
        }

    }
}

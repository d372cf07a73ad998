/*
 * Maps grade strings from the data to levels from kindergarten to grade 6, each with a display
 * title.
 */
package com.telrilio.parent.module.user

/**
 * 年级, value 为接口中的取值。
 */
enum class GradeType(val value: String, val title: String) {
    UNKNOW("", "未知"),
    KINDERGARTEN_SMALL("kindergarten_small", "小班"),
    KINDERGARTEN_MIDDLE("kindergarten_middle", "中班"),
    KINDERGARTEN_BIG("kindergarten_big", "大班"),
    GRADE_1("grade_1", "一年级"),
    GRADE_2("grade_2", "二年级"),
    GRADE_3("grade_3", "三年级"),
    GRADE_4("grade_4", "四年级"),
    GRADE_5("grade_5", "五年级"),
    GRADE_6("grade_6", "六年级");

    companion object {
        /**
         * UNKNOW is left out of the match, so null, an empty string or an unlisted value such as
         * "grade_7" returns UNKNOW.
         */
        @JvmStatic
        fun parse(value: String?): GradeType = values().firstOrNull { it != UNKNOW && it.value == value } ?: UNKNOW
    }
}

/*
 * Maps gender strings from the data to MAN, WOMAN or UNKNOW.
 */
package com.telrilio.parent.module.user

/**
 * 性别, value 为接口中的取值。
 */
enum class Gender(val value: String, val displayName: String) {
    MAN("male", "男"),
    WOMAN("female", "女"),
    UNKNOW("", "未知");

    companion object {
        /**
         * UNKNOW is skipped in the match, so null, an empty string or any other value falls back
         * to it.
         */
        @JvmStatic
        fun parse(value: String?): Gender = values().firstOrNull { it != UNKNOW && it.value == value } ?: UNKNOW
    }
}

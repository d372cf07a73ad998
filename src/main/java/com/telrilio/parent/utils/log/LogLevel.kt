/*
 * Log levels, declared from lowest to highest, so ordinal order follows severity.
 */
package com.telrilio.parent.utils.log

/**
 * 日志级别, 由低到高。
 */
enum class LogLevel {
    VERBOSE, DEBUG, CONFIG, INFO, WARNING, ERROR
}

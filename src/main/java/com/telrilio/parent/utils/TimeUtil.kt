/*
 * Formats a duration in milliseconds as clock text.
 */
package com.telrilio.parent.utils

import java.util.Locale

object TimeUtil {
    /**
     * 毫秒转为 "mm:ss", 满一小时为 "HH:mm:ss"。
     */
    @JvmStatic
    fun milliSecondToTime(ms: Long): String {
        // Negative input counts as 0. E.g. 3,725,000 ms is 1 h 2 min 5 s and shows as 01:02:05,
        // while 65,000 ms shows as 01:05.
        val totalSeconds = (if (ms < 0) 0 else ms) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    @JvmStatic
    fun milliSecondToTime(ms: Int): String = milliSecondToTime(ms.toLong())
}

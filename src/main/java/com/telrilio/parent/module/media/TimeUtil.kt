/*
 * Tells whether two dates fall on the same calendar day in the default time zone. A null on either
 * side gives false.
 */
package com.telrilio.parent.module.media

import java.util.Calendar
import java.util.Date

fun isSameDate(date1: Date?, date2: Date?): Boolean {
    if (date1 == null || date2 == null) {
        return false
    }
    val cal1 = Calendar.getInstance()
    cal1.time = date1
    val cal2 = Calendar.getInstance()
    cal2.time = date2
    // A month repeats every year and a day repeats every month, so all three fields must match.
    val sameYear = cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
    val sameMonth = cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
    val sameDate = cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]
    return sameYear && sameMonth && sameDate
}

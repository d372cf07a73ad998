/*
 * When omitted, courseLessonId defaults to -1 and afterReceivedCoin to false.
 */
package com.telrilio.parent.event

class TaskSummaryUpdateEvent(
    val courseLessonId: Int = -1,
    val afterReceivedCoin: Boolean = false
)

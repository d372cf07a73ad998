package com.telrilio.parent.event

/**
 * 课程暂停(suspend = true)或继续。
 */
class LessonSuspendEvent(val suspend: Boolean)

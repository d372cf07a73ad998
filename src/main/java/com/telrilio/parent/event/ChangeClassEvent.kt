package com.telrilio.parent.event

/**
 * 切换了班级。
 */
class ChangeClassEvent

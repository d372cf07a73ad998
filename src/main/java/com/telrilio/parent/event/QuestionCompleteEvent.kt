package com.telrilio.parent.event

/**
 * 一节课的题目全部完成。
 */
class QuestionCompleteEvent

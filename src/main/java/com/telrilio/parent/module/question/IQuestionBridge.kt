/*
 * Callbacks a question page uses to report page start, moving back, moving forward (with whether
 * the user asked for it) and a finished recording.
 */
package com.telrilio.parent.module.question

/**
 * 题目页与课程页之间的桥: 题目页开始、上一页、下一页, 以及一段录音完成。
 */
interface IQuestionBridge {
    fun onPageStart()
    fun onPagePre()
    fun onPageNext(isUserAction: Boolean)
    fun onVoiceFinish(voiceFilePath: String, courseLessonTopicId: Int)
}

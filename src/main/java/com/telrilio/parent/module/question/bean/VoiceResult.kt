package com.telrilio.parent.module.question.bean

/**
 * 语音题的一次作答: 评分和录音文件。
 */
class VoiceResult(courseLessonTopicId: Int, score: Int, voicePath: String?) :
    AnswerResult(answerType = "voice", courseLessonTopicId = courseLessonTopicId, score = score, voiceRecordPath = voicePath)
